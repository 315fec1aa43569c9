package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroZone;

/**
 * Verilog project
 */
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	private transient EncryptedCodeAutoFilter encryptedCodeFilter;

	//helper field for the current file during elaboration
	private transient RfFileDef currentFileDef;

	private transient VlogMacroZone macroZone;

	//helper elements used when analyzing file
	private transient BuildScope buildScope;
	private transient IncrementalDeltaContainer deltaContainer;

	private transient boolean building;

	private static final String NON_TOP_FILES = "non-top-files";

	public DefNamedElementPair startCoverpoint(WrapperInfo info, String sugarName, IHidObject expression) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();

		if (scope == null || !(scope instanceof RfCovergroup)) {
			return null;
		}

		String name = info.getName();
		boolean trimmed = info.isTrimmed();

		// A coverpoint counts as anonymous only when its name is the empty string and a sugar name
		// exists; a null name is not anonymous.
		boolean anonymous = name != null && name.length() == 0 && sugarName != null;
		if (anonymous) {
			// Anonymous coverpoints take their name from the sugar name with its marker stripped.
			// Trimmed is true only if stripping shortened it.
			name = DVTStringUtil.stripMarker(sugarName, true);
			trimmed = name != null && sugarName != null && sugarName.length() > name.length();
		}

		RfCoverpoint cpoint = ((RfCovergroup) scope).getLocalMember(RfCoverpoint.class, name, false);
		RfDefElement newDef = new RfCoverpointDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		// A matching definition already recorded for this file is reused in place of the new one,
		// so re-parsing a file does not add a second declaration.
		if (refDef != null) {
			newDef = refDef;
			// The element already owns that definition, so this is a repeated pass. Pushing a
			// duplicate scope makes the matching end method only restore the file scope and leave
			// offsets and contents alone.
			if (isNamedElementInDef(cpoint, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(cpoint);
				pushScope(newDef, cpoint);
				return new DefNamedElementPair(newDef, cpoint);
			}
		}

		// An existing member is reused only while hasNoDefs(true) holds. Otherwise a fresh element
		// is created and added to the covergroup alongside it.
		if (cpoint == null || !cpoint.hasNoDefs(true)) {
			cpoint = null;
		}

		DataType dtType = info.getDirectionType();

		if (cpoint == null) {
			cpoint = new RfCoverpoint(name, trimmed, dtType);
			((RfCovergroup) scope).addMember(cpoint);
		} else {
			cpoint.init(dtType);
		}

		cpoint.setAnonymous(anonymous);
		cpoint.setMacroZone(macroZone);
		// set the default target expression
		cpoint.setExpression(expression);
		// The bit is ORed in, so qualifiers already set on a reused element are kept.
		cpoint.setQualifiers((cpoint.getQualifiers() | 0x8000));

		// The element may return a definition other than newDef. The returned one is what gets
		// pushed and handed back, so the end method updates that same object.
		RfDefElement coverpointDef = cpoint.addDeclaration(newDef);

		// push the scope used for sub level definitions
		pushScope(coverpointDef, cpoint);
		((RfCoverpointDef) coverpointDef).addDataType(cpoint, dtType);
		return new DefNamedElementPair(coverpointDef, cpoint);
	}

	public void endCoverpoint(IDVTFileInstance dvtFileInstance, DefNamedElementPair declNames,  LineInfo endOffset) {
		if (declNames == null) {
			return;
		}

		RfNamedElement coverpoint = declNames.getNamedElement();

		// While any duplicate scope is open, ending only restores the file scope. The end offset
		// and other data of the reused definition stay as first recorded.
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(dvtFileInstance, coverpoint);

			return;
		}

		RfDefElement coverpointDef = declNames.getDefElement();
		if (coverpointDef == null) {
			return;
		}
		// set the line end of the definition
		coverpointDef.setEndOffset(endOffset);

		enterFileScope(dvtFileInstance, coverpoint);
	}

	public DefNamedElementPair startCovercross(WrapperInfo info) {
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();

		if (scope == null || !(scope instanceof RfCovergroup)) {
			return null;
		}

		// Crosses are looked up under the RfCoverpoint type. A cross reused from a matching
		// definition keeps that element, while a newly created one is an RfCovercross added to the
		// covergroup.
		RfCoverpoint cp = ((RfCovergroup) scope).getLocalMember(RfCoverpoint.class, info.getName(), false);
		RfDefElement newDef = new RfCovercrossDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			if (isNamedElementInDef(cp, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(cp);
				pushScope(newDef, cp);
				return new DefNamedElementPair(newDef, cp);
			}
		}

		if (cp == null || !cp.hasNoDefs(true)) {
			cp = null;
		}

		DataType dtType = info.getDirectionType();

		if (cp == null) {
			cp = new RfCovercross(info.getName(), info.isTrimmed());
			((RfCovergroup) scope).addMember(cp);
		} else {
			cp.init(dtType);
		}

		cp.setMacroZone(macroZone);

		RfDefElement coverpointDef = cp.addDeclaration(newDef);

		// push the scope used for sub level definitions
		pushScope(coverpointDef, cp);
		((RfCovercrossDef) coverpointDef).addDataType(cp, dtType);
		return new DefNamedElementPair(coverpointDef, cp);
	}

	public void endCovercross(IDVTFileInstance dvtFileInstance, DefNamedElementPair declNames, IHidObject expr, LineInfo endOffset) {
		if (declNames == null) {
			return;
		}

		RfNamedElement coverpoint = declNames.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(dvtFileInstance, coverpoint);

			return;
		}

		RfDefElement coverpointDef = declNames.getDefElement();
		if (coverpointDef == null) {
			return;
		}
		// set the line end of the definition
		coverpointDef.setEndOffset(endOffset);

		// keep the expression
		if (coverpoint instanceof RfCoverpoint) {
			((RfCoverpoint) coverpoint).setExpression(expr);
		}

		enterFileScope(dvtFileInstance, coverpoint);
	}

	public RfCoverbin startCoverbin(WrapperInfo info, boolean isWildcard, boolean isIllegal,
			int binType, IHidObject arraySizeExpr,
			ArrayList<IHidObject> bins, IHidObject withExpr, IHidObject iffExpr) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();

		if (scope == null || !(scope instanceof RfCoverpoint)) {
			return null;
		}

		String name = info.getName();
		boolean trimmed = info.isTrimmed();

		RfCoverbin rfCoverbin = ((RfCoverpoint) scope).getLocalMember(RfCoverbin.class, name, false);
		RfDefElement newDef = new RfCoverbinDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			// Bins are leaves. Unlike coverpoints, they open no scope and push no duplicate scope.
			// A repeated definition is only re-attached as a child of the file definition.
			if (rfCoverbin != null && isNamedElementInDef(rfCoverbin, refDef)) {
				// the element already belongs to the found definition
				currentFileDef.addChildDef(newDef);
				return rfCoverbin;
			}
		}

		if (rfCoverbin == null || !rfCoverbin.hasNoDefs(true)) {
			rfCoverbin = null;
		}

		if (rfCoverbin == null) {
			// New bins are added to the current coverpoint scope. Reused ones are re-initialised
			// so wildcard, illegal and bin type follow the latest parse.
			rfCoverbin = new RfCoverbin(name, trimmed, isWildcard, isIllegal, binType);
			scope.addMember(rfCoverbin);
		} else {
			rfCoverbin.init(isWildcard, isIllegal, binType);
		}

		// All four expressions are overwritten on every pass, including with null, so a reused bin
		// never keeps expressions from its previous parse.
		rfCoverbin.setArraySizeExpression(arraySizeExpr);
		rfCoverbin.setBinsExpressions(bins);
		rfCoverbin.setWithExpression(withExpr);
		rfCoverbin.setIffExpression(iffExpr);

		rfCoverbin.setMacroZone(macroZone);
		rfCoverbin.setQualifiers((rfCoverbin.getQualifiers() | 0x8000));

		RfDefElement coverbinDef = rfCoverbin.addDeclaration(newDef);

		currentFileDef.addChildDef(coverbinDef);
		return rfCoverbin;
	}

	/**
	 * Start a modport declaration eg. "modport run_ports (input start, bus, output result);"
	 * @param info  see {@link WrapperInfo}
	 * @return the modport together with its definition
	 */
	public DefNamedElementPair startModport(
			WrapperInfo info) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();
		RfModport modport = scope.getLocalMember(RfModport.class, info.getName(), false, building);
		RfDefElement newDef = new RfModportDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			if (isNamedElementInDef(modport, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(modport);
				pushScope(newDef, modport);
				return new DefNamedElementPair(newDef, modport);
			}
		}

		if (modport == null || !modport.hasNoDefs(true)) {
			modport = null;
		}

		if (modport == null ) {
			modport = new RfModport(info.getName(), info.isTrimmed());
			scope.addMember(modport);
		}

		modport.setMacroZone(macroZone);

		RfDefElement modportDef = modport.addDeclaration(newDef);
		// push the scope used for sub level definitions
		pushScope(modportDef, modport);
		return new DefNamedElementPair(modportDef, modport);
	}

	/**
	 * End a modport declaration
	 * @param dvtFileInstance - see {@link IDVTFileInstance}
	 * @param modport - the modport and its definition returned by the start method
	 * @param lineInfo - see {@link LineInfo}
	 * @param ports - set of ports
	 */
	public void endModport(
			IDVTFileInstance dvtFileInstance, DefNamedElementPair modport,
			LineInfo lineInfo, Set<String> ports) {
		if (modport == null) {
			return;
		}

		RfDefElement modportDef = modport.getDefElement();
		if (modportDef == null) {
			return;
		}
		
		RfNamedElement modportElem = modport.getNamedElement();
		// Unlike the coverpoint and enum variants, a null definition returns before the
		// duplicate-scope check, so the file scope is not restored in that case.
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(dvtFileInstance, modportElem);

			return;
		}
		
		// set the line end of the definition
		modportDef.setEndOffset(lineInfo);

		// store the ports into the modport
		((RfModport)modportElem).init(ports);

		enterFileScope(dvtFileInstance, modportElem);
	}
	/**
	 * Start a struct declaration eg. struct {shortint i; byte j;};
	 * @param info  see {@link WrapperInfo}
	 * @return the struct together with its definition
	 */
	public DefNamedElementPair startStructUnion(WrapperInfo info, boolean packed, boolean tagged, int structUnionType) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();
		String name = info.getName();

		// Every struct or union start records its name as a changed type for the incremental
		// delta, even when nothing about it changes.
		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(name);
		}

		RfStruct structUnion = scope.getLocalMember(RfStruct.class, name, false, building);
		RfDefElement newDef = new RfStructDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			if (isNamedElementInDef(structUnion, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(structUnion);
				pushScope(newDef, structUnion);
				return new DefNamedElementPair(newDef, structUnion);
			}
		}

		if (structUnion == null || !structUnion.hasNoDefs(true)) {
			structUnion = null;
		}

		// A reused struct is re-initialised with the new packed flag and kind. The tagged flag is
		// never passed on.
		if (structUnion != null) {
			structUnion.initStructUnion(packed, structUnionType);
		} else {
			structUnion = new RfStruct(name, scope, structUnionType, packed, info.isTrimmed());
			scope.addMember(structUnion);
		}

		RfDefElement structDef = structUnion.addDeclaration(newDef);

		structUnion.setMacroZone(macroZone);

		// push the scope used for sub level definitions
		pushScope(structDef, structUnion);
		return new DefNamedElementPair(structDef, structUnion);
	}

	/**
	 * End a struct declaration
	 * @param struct  the struct and its definition returned by the start method
	 */
	public void endStructUnion(IDVTFileInstance dvtFileInstance, DefNamedElementPair struct, LineInfo lineInfo) {
		if (struct == null) {
			return;
		}

		RfDefElement structDef = struct.getDefElement();
		if (structDef == null) {
			return;
		}
		
		RfNamedElement structElem = struct.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(dvtFileInstance, structElem);

			return;
		}

		structDef.setEndOffset(lineInfo);

		enterFileScope(dvtFileInstance, structElem);

	}

	public DefNamedElementPair startEnum(WrapperInfo info, DataType dataType) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();
		String name = info.getName();

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(name);
		}

		// Enums are modelled by RfStruct and looked up through the same member table as structs.
		// An enum and a struct of the same name in one scope resolve to the same member.
		RfStruct enumType = scope.getLocalMember(RfStruct.class, name, false, building);
		RfDefElement newDef = new RfStructDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			if (isNamedElementInDef(enumType, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(enumType);
				pushScope(newDef, enumType);
				return new DefNamedElementPair(refDef, enumType);
			}
		}

		if (enumType == null || !enumType.hasNoDefs(true)) {
			enumType = null;
		}

		if (enumType == null) {
			enumType = new RfStruct(name, scope, 2, false, info.isTrimmed());
			scope.addMember(enumType);
		}

		RfDefElement enumDef = enumType.addDeclaration(newDef);
		enumType.setMacroZone(macroZone);
		// initEnum runs on reused and new elements alike, so the base data type always follows the
		// current parse.
		enumType.initEnum(dataType);

		// push the scope used for sub level definitions
		pushScope(enumDef, enumType);

		return new DefNamedElementPair(enumDef, enumType);
	}

	/**
	 * End an enum declaration
	 * @param enumDecl  the enum and its definition returned by the start method
	 */
	public void endEnum(IDVTFileInstance dvtFileInstance, DefNamedElementPair enumDecl, LineInfo lineInfo) {
		if (enumDecl == null) {
			return;
		}

		RfNamedElement enumElem = enumDecl.getNamedElement();

		if (getCountDuplicateScopes() > 0) {
			enterFileScope(dvtFileInstance, enumElem);

			return;
		}

		RfDefElement enumDef = enumDecl.getDefElement();
		if (enumDef == null) {
			return;
		}

		enumDef.setEndOffset(lineInfo);

		enterFileScope(dvtFileInstance, enumElem);
	}

	public DefNamedElementPair startActionBlock(WrapperInfo wrapperInfo, String presumedAssertionType, boolean nonBlocking) {
		return startActionBlock(wrapperInfo, presumedAssertionType, 0, nonBlocking);
	}

	public DefNamedElementPair startActionBlock(WrapperInfo wrapperInfo) {
		return startActionBlock(wrapperInfo, null, 0, false);
	}

	/** Start an action block */
	public DefNamedElementPair startActionBlock(WrapperInfo wrapperInfo, String presumedAssertionType, int blockQualifierAdvice, boolean nonBlocking) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) wrapperInfo.getFileInstance());
		macroZone = wrapperInfo.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();
		boolean anonymous = wrapperInfo.getName() == null || wrapperInfo.getName().isEmpty();
		LineInfo startOffset = wrapperInfo.getStartLine();
		String name = wrapperInfo.getName();
		boolean trimmed = wrapperInfo.isTrimmed();
		if (anonymous) {
			// anonymous blocks are named after their path and start position
			name = "@" + wrapperInfo.getParserPath() + '@' + startOffset;
			trimmed = false;
		}

		long blockQualifierValue = (wrapperInfo.getBlockQualifier() != null) ? wrapperInfo.getBlockQualifier().value() : 0L;
		String actionBlockName = name;

		// A rename from the delta is applied only outside duplicate scopes, where members are
		// actually added.
		boolean addedMember = getCountDuplicateScopes() ==  0;
		boolean alreadyFixed = false;
		if (deltaContainer != null && addedMember) {
			// stringAttributes maps the current name to the name the block was stored under
			// before. The lookup then uses that earlier name.
			String newValue = deltaContainer.stringAttributes.get(name);
			if (newValue != null) {
				actionBlockName = newValue;
				alreadyFixed = true;
			}
		}

		if (actionBlockName == null) {
			actionBlockName = name;
		}

		RfActionBlock actionBlock = scope.getLocalMember(RfActionBlock.class, actionBlockName, false, building);

		// The block is removed before renaming and added back afterwards, so the scope files it
		// under the new name rather than the stale one.
		if (actionBlock != null && alreadyFixed) {
			scope.removeMember(actionBlock);
			actionBlock.setName(name, false);
			scope.addMember(actionBlock);
		}

		RfDefElement newDef = new RfActionBlockDef(currentFileDef, wrapperInfo);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			if (isNamedElementInDef(actionBlock, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(actionBlock);
				pushScope(newDef, actionBlock);

				return new DefNamedElementPair(newDef, actionBlock);
			}
		}

		if (actionBlock == null || !actionBlock.hasNoDefs(true)) {
			actionBlock = null;
		}

		if (actionBlock == null) {
			// Unnamed blocks become plain RfActionBlocks; named ones become RfNamedActionBlocks.
			if (anonymous) {
				actionBlock = new RfActionBlock(name, trimmed, blockQualifierValue, scope, presumedAssertionType, blockQualifierAdvice, nonBlocking);
			} else {
				actionBlock = new RfNamedActionBlock(name, trimmed, blockQualifierValue, scope, presumedAssertionType, blockQualifierAdvice, nonBlocking);
			}
			scope.addMember(actionBlock);
		} else {
			actionBlock.init(blockQualifierValue, presumedAssertionType, blockQualifierAdvice, nonBlocking);
		}

		RfDefElement actionBlockDef = actionBlock.addDeclaration(newDef);
		actionBlock.setMacroZone(macroZone);

		// push the scope used for sub level definitions
		pushScope(actionBlockDef, actionBlock);

		return new DefNamedElementPair(actionBlockDef, actionBlock);
	}

	/** End an action block */
	public void endActionBlock(IDVTFileInstance dvtFileInstance, DefNamedElementPair defNamedPair, LineInfo lineInfo, int endLabelExt) {
		endActionBlock(dvtFileInstance, defNamedPair, lineInfo, null, 0, null, endLabelExt);
	}

	/** End an action block */
	public void endActionBlock(IDVTFileInstance dvtFileInstance, DefNamedElementPair defNamedPair, LineInfo lineInfo,
		IRfActionBlockElement.BlockQualifier blockQualifierOverwrite, int nofStmtsOverwrite, String assertionTypeOverwrite, int endLabelExt) {
		if (defNamedPair == null) {
			return;
		}

		RfDefElement assertionDef = defNamedPair.getDefElement();
		if (assertionDef == null) {
			return;
		}

		RfNamedElement namedElement = defNamedPair.getNamedElement();
		// Only action blocks without an extra payload are finished here. Any other pair returns
		// without restoring the file scope.
		if (namedElement instanceof RfActionBlock && defNamedPair.getExtra() == null) {
			if (getCountDuplicateScopes() > 0) {
				enterFileScope(dvtFileInstance, namedElement);

				return;
			}

			assertionDef.setEndOffset(lineInfo);
			// set the end label
			assertionDef.setEndLabel(endLabelExt);

			// Overwrites given at the end replace what the start knew. A null qualifier, a zero
			// statement count or an empty assertion type leaves the current value in place.
			if (blockQualifierOverwrite != null) {
				((RfActionBlock)namedElement).addBlockQualifier(blockQualifierOverwrite.value());
			}
			if (nofStmtsOverwrite != 0) {
				((RfActionBlock)namedElement).setNofStatements(nofStmtsOverwrite);
			}
			if (assertionTypeOverwrite != null && !assertionTypeOverwrite.isEmpty()) {
				((RfActionBlock)namedElement).setExpression(assertionTypeOverwrite);
			}

			// With no file instance, the definition is updated but no file scope is re-entered.
			if (dvtFileInstance == null) {
				return;
			}

			enterFileScope(dvtFileInstance, namedElement);
		}
	}

	/** Start (begin) block corresponding to a previously seen fork */
	public DefNamedElementPair startBeginForkActionBlock(WrapperInfo wrapperInfo, DefNamedElementPair lastStartAssertion) {
		// Without a usable preceding fork, this is an ordinary block start. An unnamed begin, or
		// one without an alternate position, reuses the fork's pair unchanged.
		if (lastStartAssertion == null || lastStartAssertion.getDefElement() == null) {
			return startActionBlock(wrapperInfo);
		} else if (wrapperInfo.getName() == null || wrapperInfo.getName().isEmpty() || wrapperInfo.getAltLineInfo() == null) {
			return lastStartAssertion;
		}

		RfActionBlock assertionNamedForkElem = (RfActionBlock)lastStartAssertion.getNamedElement();
		RfActionBlockDef previousAssertionDef = (RfActionBlockDef)lastStartAssertion.getDefElement();

		// pop the scopes up to the previous action block
		popScopeUntil(currentFileDef, buildScope, assertionNamedForkElem);

		LineInfo beginStartOffset = wrapperInfo.getStartLine();
		// The start position is overwritten in place with the alternate position. This changes the
		// LineInfo object held by wrapperInfo, so the new definition starts there.
		beginStartOffset.realOffset = wrapperInfo.getAltLineInfo().realOffset;
		beginStartOffset.line = wrapperInfo.getAltLineInfo().line;
		beginStartOffset.virtOffset = wrapperInfo.getAltLineInfo().virtOffset;

		DefNamedElementPair newAssertion = startActionBlock(wrapperInfo, null, 0, false);

		if (newAssertion != null) {
			RfActionBlock newAssertionNamedElem = (RfActionBlock)newAssertion.getNamedElement();

			// if we did not add the member we cannot overwrite them
			if (getCountDuplicateScopes() == 0) {
				newAssertionNamedElem.copyFrom(assertionNamedForkElem);
				newAssertion.setComment(previousAssertionDef.getCommentBlock());
			}

			// The fork's previous definition is cleared from it, and the new pair is chained as
			// its successor.
			assertionNamedForkElem.clean(previousAssertionDef);
			lastStartAssertion.setNext(newAssertion);
		}

		return newAssertion;
	}

	/** End (finish) the block corresponding to a previously seen fork */
	public void endBeginForkActionBlock(IDVTFileInstance dvtFileInstance, LineInfo beginStartOffset, DefNamedElementPair lastStartAssertion,
		DefNamedElementPair newAssertion, IRfActionBlockElement.BlockQualifier blockQualifierOverwrite, int nofStmtsOverwrite, int endLabelExt) {
		if (lastStartAssertion == null) {
			return;
		}

		RfDefElement lastStartAssertionDef = lastStartAssertion.getDefElement();
		// set the end label for the current begin block
		lastStartAssertionDef.setEndLabel(endLabelExt);

		if (newAssertion == null) {
			endActionBlock(dvtFileInstance, lastStartAssertion, beginStartOffset, blockQualifierOverwrite, nofStmtsOverwrite, null, endLabelExt);

			return;
		}

		RfDefElement newAssertionDef = newAssertion.getDefElement();
		// When the begin block resolved to the very definition that was already started, only its
		// qualifiers and statement count are updated. No end offset is set and no scope is
		// restored.
		if (newAssertionDef != null && lastStartAssertionDef == newAssertionDef) {
			// this is the same action block as the last started one => only update its qualifiers
			if (lastStartAssertionDef == newAssertionDef) {
				RfNamedElement namedElement = lastStartAssertion.getNamedElement();
				if (!(namedElement instanceof RfActionBlock)) {
					return;
				}

				if (blockQualifierOverwrite != null) {
					((RfActionBlock)namedElement).addBlockQualifier(blockQualifierOverwrite.value());
				}

				if (nofStmtsOverwrite != 0) {
					((RfActionBlock)namedElement).setNofStatements(nofStmtsOverwrite);
				}
			}
		} else {
			endActionBlock(dvtFileInstance, lastStartAssertion, beginStartOffset, blockQualifierOverwrite, nofStmtsOverwrite, null, endLabelExt);
		}
	}

	public DefNamedElementPair startCovergroup(WrapperInfo info) {
		// init the file def for the current file
		currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
		macroZone = info.getMacroZone();

		RfNamedElement scope = buildScope.getCurrent();

		boolean inClass = scope instanceof RfClass;

		String name = info.getName();
		// Inside a class the covergroup type is stored as "covergroup@" plus its name, e.g.
		// "covergroup@cg". This keeps it apart from the handle field named "cg" created below.
		String member = (inClass ? "covergroup@" : "") + name;

		RfCovergroup covergroup = scope.getLocalMember(RfCovergroup.class, member, false, building);
		RfDefElement newDef = new RfCovergroupDef(currentFileDef, info);
		RfDefElement refDef = currentFileDef.findDefElement(newDef);

		if (refDef != null) {
			newDef = refDef;
			if (isNamedElementInDef(covergroup, refDef)) {
				// the element already belongs to the found definition
				pushDuplicateScope(covergroup);
				pushScope(newDef, covergroup);

				return new DefNamedElementPair(newDef, covergroup);
			}
		}

		if (covergroup == null || !covergroup.hasNoDefs(true)) {
			covergroup = null;
		}

		if (covergroup == null) {
			covergroup = new RfCovergroup(name, info.isTrimmed(), inClass, info.getArgs());
			scope.addMember(covergroup);
		} else {
			covergroup.init(info.getArgs());
		}

		if (inClass){
			// we need to create the handle pointer
			WrapperInfo handleFieldInfo = new WrapperInfo(info.getName(),
					info.getFileInstance(),
					info.getMacroZone(),
					info.getStartLine(),
					info.getStartLine(),
					info.getComment(),
					new DataType(member),
					info.isEnabled());

			// The handle field is created before the covergroup scope is pushed, so it becomes a
			// member of the enclosing class.
			startField(handleFieldInfo, 1, 0, null, false, (byte) 0, newDef);
		}

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(member);
		}

		covergroup.setMacroZone(macroZone);

		RfDefElement covergroupDef = covergroup.addDeclaration(newDef);

		// push the scope used for sub level definitions
		pushScope(covergroupDef, covergroup);

		// Arguments are added after pushScope, so they become fields of the covergroup itself.
		List<ArgInfo> hids = info.getArgs();
		if (hids != null && !hids.isEmpty()) {
			DataType prevDataType = null;
			for (ArgInfo arg : hids) {
				DataType dataType = arg.getDataType();
				if (dataType != null) {
					// Each argument's data type is updated from the previous argument's type
					// before it is used.
					dataType.updateImplicit(prevDataType);
				}
				WrapperInfo wrapperInfo = new WrapperInfo(arg.getName(),
						info.getFileInstance(),
						info.getMacroZone(),
						null,
						arg.getStartInfo(),
						arg.getStartInfo(),
						null,
						arg.getInitialValue(),
						dataType,
						info.isEnabled());

				// add the covergroup argument as a field
				startField(wrapperInfo, 2, 0, null, false, (byte) 0, null);
				prevDataType = dataType;
			}

			return new DefNamedElementPair(covergroupDef, covergroup);
		}

		return new DefNamedElementPair(covergroupDef, covergroup);
	}

	public void endCovergroup(IDVTFileInstance dvtFileInstance, DefNamedElementPair declNames,
			String string,  LineInfo lineInfo, CommentBlock endComment, int endLabel) {
		if (declNames == null) {
			return;
		}

		RfNamedElement element = declNames.getNamedElement();

		if (getCountDuplicateScopes() > 0) {
			enterFileScope(dvtFileInstance, element);

			return;
		}

		RfDefElement coverpointDef = declNames.getDefElement();
		if (coverpointDef == null) {
			return;
		}

		// set the line end of the definition
		coverpointDef.setEndOffset(lineInfo);

		// The end comment, end label and event name are written only on a non-duplicate pass.
		coverpointDef.setDefComment(endComment);

		coverpointDef.setEndLabel(endLabel);

		// set the event name of the covergroup
		RfCovergroup covergroup = (RfCovergroup) element;
		covergroup.setEventName(string);

		enterFileScope(dvtFileInstance, covergroup);

		// The finished definition is reported to the file instance after the scope has been
		// restored.
		if (dvtFileInstance != null) {
			// add the current definition start to be visited as well
			dvtFileInstance.endDefElement(coverpointDef);
		}
	}


}
