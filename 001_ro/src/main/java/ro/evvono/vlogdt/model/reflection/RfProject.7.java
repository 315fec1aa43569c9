package ro.evvono.vlogdt.model.reflection;

import antlr.RecognitionException;

import com.google.common.collect.Sets;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.TimeConsumingStatement;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.parser.VlogUtil;

// Verilog project
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
	public void endModule(IDVTFileInstance finstance, 
			DefNamedElementPair dnepair, 
			LineInfo info,
			CommentBlock comment,
			int endLabel,
			VlogUtil parser,
			IBuildConfigParserConstants.LanguageSyntax defaultSyntax,
			boolean alreadyExtractedModuleContent) {
		
		if (dnepair == null)
			return;
		
		RfDefElement def = dnepair.getDefElement();
		if (def == null)
			return;			

		RfNamedElement typeScope = dnepair.getNamedElement();

		// While a duplicate scope is pending, the def was reached a second time. Only the scope is
		// popped, and end offsets, comment, label and checks are left as set by the first pass.
		if (getCountDuplicateScopes() > 0) {
			enterFileScopeOptional(finstance, typeScope, true);
			return;
		}

		// set the end of the def
		def.setEndOffset(info);
		def.setDefComment(comment);
		def.setEndLabel(endLabel);
		enterFileScopeOptional(finstance, typeScope, true);

		if (finstance != null)
			finstance.endDefElement(def);

		rebuildImplicitGenerateMembers(def, typeScope);

		// This runs last, after the generate members are rebuilt, so the port check sees the final
		// members of the module.
		checkNonAnsiPortList(typeScope, parser, defaultSyntax, alreadyExtractedModuleContent);
	}
	/**
	 * Reports duplicate ports, ports without a data type, signals used in a non-ANSI port list,
	 * and ports that are declared but never listed. It skips elements that are not instance
	 * holders, content that was already extracted, ANSI modules, encrypted code, and modules
	 * without local ports.
	 */
	private void checkNonAnsiPortList(RfNamedElement typeScope, VlogUtil parser, IBuildConfigParserConstants.LanguageSyntax defaultSyntax, boolean alreadyExtractedModuleContent) {
		if (!(typeScope instanceof RfInstanceHolder))
			return;

		if (alreadyExtractedModuleContent) {
			return;
		}
		
		final RfInstanceHolder holder = (RfInstanceHolder) typeScope;
		
		if (!holder.isNonAnsi() || holder.isInsideEncrypted()) {
			return;
		}
	
		Collection<RfPort> ports = holder.getLocalMembers(RfPort.class);
		if (ports == null || ports.isEmpty()) {
			return;
		}

		// signals referenced by the port expressions
		final Set<String> signalsInPorts = new HashSet<String>();

		// port names already seen in the list of ports
		final Set<String> signalsPortList = new HashSet<String>();

		IHidVisitor visitor = new IHidVisitor() {
			private ParserPath path;
			@Override
			public void setParserPath(ParserPath path) {
				this.path = path;
			}
			@Override
			public Class<RfHidOperator> getType() {
				return RfHidOperator.class;
			}
			@Override
			public boolean visit(IHidObject hidObject) {
				return checkOperator((RfHidOperator) hidObject);
			}
			public boolean checkOperator(RfHidOperator hidOperator) {
				if (!hidOperator.hasQualifier(HidQualifierCache.IS_PORT_EXPRESSION_QUALIFIER)) {
					return true;
				}

				IHidObject LHH = hidOperator.getLHValue();

				if (!HidUtils.isHidImplicit(LHH)) {
					return true;
				}

				IHidObject firstRHValue = hidOperator.getFirstRHValue();
				
				if (firstRHValue instanceof Hid) {
					Hid hid = (Hid) firstRHValue;
					
					// An implicit .SIG connection, expanded to .SIG(SIG), is accepted without any
					// further check.
					if (hid == firstRHValue && hid.hasQualifier(HidQualifierCache.HIDDEN) 
							&& hidOperator.hasQualifier(HidQualifierCache.IS_HIDDEN_QUALIFIER)) {
						// (.SIG) => (.SIG(SIG))
						return true;
					}
				}

				String portName = ((RfHidImplicit) LHH).getName();

				// The warning is given for each repeat, and the name is still added so that later
				// checks run for it.
				if (signalsPortList.contains(portName)) {
					parser.reportProblem("*** Warning: ", path.path, defaultSyntax, 
							hidOperator.getLine(), hidOperator.getOpenBoundary(), 
							portName.length(), 
							"Duplicate port '" + portName + "' in non-ANSI module", 
							getFileIndex(path),
							(ReparseInfo) hidOperator.getReparseInfo(),
							false);
				}
				signalsPortList.add(portName);

				// Port expressions with no matching port are not checked further. Their signals
				// are not added to signalsInPorts.
				RfPort port = holder.getPortWithPrefix(portName, 1);
				if (port == null) {
					return true;
				}

				Set<IHid> RHHids = hidOperator.getRHHids(HidFlatteningOption.IMPLICITS_AND_SELECT_OBJECTS_EXCLUDED);
			

				if (RHHids == null || RHHids.isEmpty()) {
					return true;
				}

				for (IHid hid : RHHids) {
					if (!HidUtils.isHid(hid)) {
						continue;
					}
					String signalName = ((Hid) hid).getName();
					signalsInPorts.add(signalName);

					HidOccurrence o = hid.getOccurrence();
				
					RfField signal = holder.getLocalMember(RfField.class, signalName, true);

					if (signal instanceof RfPort) {
						RfPort portSignal = (RfPort) signal;

						Collection<? extends IRfDefElement> defs2 = portSignal.getDeclarations();
						if (defs2 != null) {
							boolean hasDefDataTypeInListOfPorts = false;

							for (IRfDefElement iRfDefElement : defs2) {
								if (iRfDefElement instanceof RfPortDef) {
									RfPortDef iRfNamedElement = (RfPortDef) iRfDefElement;
									// A port counts as having a data type when at least one of its
									// port defs lies outside the list of ports, that is, in the
									// body.
									if (!iRfNamedElement.isInListOfPorts()) {
										hasDefDataTypeInListOfPorts = true;
									}
								}
							}

							if (!hasDefDataTypeInListOfPorts) {
								parser.reportProblem("*** Error: ", path.path, defaultSyntax, o.getLine(), o.getOffset(), 
										portSignal.getName().length(), "Port '" + portSignal.getName() + "' has no data type specified", 
										getFileIndex(path),
										(ReparseInfo) hidOperator.getReparseInfo(),
										false);
							}
						}

						if (signal != port) {
							// link the referenced port signal to the port of the list
							if (!port.isNonANSIImplicitPort()) {
								((RfPort) signal).addPortAlias(port);
							}
						}
					} else if (signal != null) {
						parser.reportProblem("*** Error: ", path.path, defaultSyntax, o.getLine(), o.getOffset(), 
								signal.getName().length(), "Signal reference '" + signal.getName() + "' not allowed in port list", 
								getFileIndex(path),
								(ReparseInfo) hidOperator.getReparseInfo(),
								false);
					}
				}
				
				return true;
			}
			
		};

		// This check runs after the visitor is built but before it is used. Encrypted hid content
		// is never visited.
		if (holder.getHidHolder() != null && holder.getHidHolder().isInsideEncrypted()) {
			return;
		}

		holder.visitHidObject(null, visitor);

		// Ports whose name was referenced by some port expression are accepted. The others are
		// reported at their body declaration, when one exists, is not encrypted, and has a path
		// and a macro zone.
		for (RfPort port : ports) {
			String portName = port.getName();
			if (signalsInPorts.contains(portName)) {
				// ok
				continue;
			}
			Collection<? extends IRfDefElement> defs2 = port.getDeclarations();

			IRfDefElement inListDef = null;
			for (IRfDefElement iRfDefElement : defs2) {
				if (iRfDefElement instanceof RfPortDef) {
					RfPortDef iRfNamedElement = (RfPortDef) iRfDefElement;
					if (!iRfNamedElement.isInListOfPorts()) {
						inListDef = iRfNamedElement;
					}
				}
			}
			if (inListDef == null) {
				continue;
			}
			
			if (inListDef.isInsideEncrypted()) {
				continue;
			}
			
			ParserPath path = inListDef.getParserPath();
			if (path == null) {
				continue;
			}
			
			VlogMacroZone macroZone = port.getMacroZone();
			if (macroZone == null) {
				continue;
			}
			
			parser.reportProblem("*** Error: ", path.path, defaultSyntax, inListDef.getStartLine(), inListDef.getStartOffset(), 
					portName.length(), 
					"Port '" + portName + "' not specified in list of ports", 
					macroZone.getIndex(),
					null,
					false);
		}
	}
	public DefNamedElementPair startInterface(WrapperInfo wi,
			final int qualifiers,
			final String headerExtraText,
			HidImplicit[] p) {

		currentFileDef = getFileDefForInstance((IDVTFileInstance) wi.getFileInstance());
		macroZone = wi.getMacroZone();

		RfNamedElement scope = getImportScope();
	
		String interfaceName = wi.getName();

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(interfaceName);
		}

		// An existing interface with this name is reused only if it has no defs yet, as the check
		// below enforces. Otherwise a new element is added to the scope.
		RfInterface iface = scope.getLocalMember(RfInterface.class, interfaceName, false, building);

		RfDefElement newdef = new RfInterfaceDef(currentFileDef,  wi);
		RfDefElement olddef = currentFileDef.findDefElement(newdef);
		// The same def was already found in this file, and the element contains it. The element is
		// marked as a duplicate scope, so the matching end call only pops scopes.
		if (olddef != null) {
			newdef = olddef;
			// check also to see if the interface really contains the def
			if (isNamedElementInDef(iface, newdef)) {
				pushDuplicateScope(iface);
				pushScope(newdef, iface, true);
				return new DefNamedElementPair(newdef, iface);
			}
		}
					
		// reuse an existing entry only if no defs are added to it yet
		if (iface == null || !iface.hasNoDefs(false)) {
			iface = null;
		}

		if (iface == null) {
			iface = new RfInterface(interfaceName, wi.isAbsolute(), headerExtraText,p);
			scope.addMember(iface);
		} else {
			// Reusing an empty entry refreshes the timescale and reconnects implicit generate
			// blocks that are already present.
			iface.setTimescale(p);
			
			checkIfExistImplicitIncludedGenerateBlocks(iface, newdef);
		}
		
		iface.setMisingParameterPortList(true);
		iface.setQualifiers(qualifiers);	
		iface.setMacroZone(macroZone);

		RfDefElement actualdef = iface.addDeclaration(newdef);
		
		pushScope(actualdef, iface, true);
		return new DefNamedElementPair(actualdef, iface);
	}

	public void endInterface(
			IDVTFileInstance finstance, 
			DefNamedElementPair dnepair, 
			LineInfo info, 
			CommentBlock comment,
			int endLabel,
			VlogUtil parser,
			IBuildConfigParserConstants.LanguageSyntax defaultSyntax,
			boolean alreadyExtractedModuleContent) {
		
		if (dnepair == null)
			return;
		
		RfDefElement def = dnepair.getDefElement();
		if (def == null)
			return;			

		RfNamedElement typeScope = dnepair.getNamedElement();

		if (getCountDuplicateScopes() > 0) {
			enterFileScopeOptional(finstance, typeScope, true);
			return;
		}

		// set the end of the def
		def.setEndOffset( info);
		def.setEndLabel(endLabel);
		def.setDefComment(comment);
		enterFileScopeOptional(finstance, typeScope, true);

		if (finstance != null)
			finstance.endDefElement(def);

		// Modport functions copy their function kind from the interface function of the same name,
		// once the interface body is complete.
		Collection<RfModport> modports = typeScope.getLocalMembers(RfModport.class);
		if (modports != null && !modports.isEmpty()) {
			for (RfModport rfModport : modports) {
				Collection<RfFunction> functions = rfModport.getLocalMembers(RfFunction.class);
				if (functions != null) {
					for (RfFunction function : functions) {
						RfFunction scopedFunction = typeScope.getLocalMember(RfFunction.class, 
								function.getName(), false, building);
						if (scopedFunction != null) {
							function.setFunctionKind(scopedFunction.getFunctionKind());
						}
					}
				}
			}
		}

		rebuildImplicitGenerateMembers(def, typeScope);

		checkNonAnsiPortList(typeScope, parser, defaultSyntax, alreadyExtractedModuleContent);
	}
	public DefNamedElementPair startProgram(WrapperInfo wi,
			final int qualifiers,
			final String headerExtraText,
			HidImplicit[] p) {

		currentFileDef = getFileDefForInstance((IDVTFileInstance) wi.getFileInstance());
		macroZone = wi.getMacroZone();

		RfNamedElement scope = getImportScope();
		String programName = wi.getName();

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(programName);
		}

		RfProgram rfprogram = scope.getLocalMember(RfProgram.class, programName, false, building);

		RfDefElement newdef = new RfProgramDef(currentFileDef,  wi);
		RfDefElement olddef = currentFileDef.findDefElement(newdef);
		if (olddef != null) {
			newdef = olddef;
			// check also to see if the program really contains the def
			if (isNamedElementInDef(rfprogram, newdef)) {
				pushDuplicateScope(rfprogram);
				pushScope(newdef, rfprogram, true);
				return new DefNamedElementPair(newdef, rfprogram);
			}
		}
			
		// reuse an existing entry only if no defs are added to it yet
		if (rfprogram == null || !rfprogram.hasNoDefs(false)) {
			rfprogram = null;
		}

		if (rfprogram == null) {
			rfprogram = new RfProgram(programName, wi.isAbsolute(), headerExtraText, p);
			scope.addMember(rfprogram);
		} else {
			rfprogram.setTimescale(p);
			
			checkIfExistImplicitIncludedGenerateBlocks(rfprogram, newdef);
		}
		
		rfprogram.setMisingParameterPortList(true);
		rfprogram.setQualifiers(qualifiers);	
		rfprogram.setMacroZone(macroZone);

		RfDefElement actualdef = rfprogram.addDeclaration(newdef);
		
		pushScope(actualdef, rfprogram, true);
		return new DefNamedElementPair(actualdef, rfprogram);
	}
	public void endProgram(
			IDVTFileInstance finstance, 
			DefNamedElementPair dnepair, 
			LineInfo info,
			CommentBlock comment,
			int endLabel,
			VlogUtil parser,
			IBuildConfigParserConstants.LanguageSyntax defaultSyntax,
			boolean alreadyExtractedModuleContent) {
		
		if (dnepair == null)
			return;
		
		RfDefElement def = dnepair.getDefElement();
		if (def == null)
			return;			

		RfNamedElement typeScope = dnepair.getNamedElement();

		if (getCountDuplicateScopes() > 0) {
			enterFileScopeOptional(finstance, typeScope, true);
			return;
		}

		// set the end of the def
		def.setEndOffset(info);
		def.setEndLabel(endLabel);
		def.setDefComment(comment);
		
		enterFileScopeOptional(finstance, typeScope, true);

		if (finstance != null)
			finstance.endDefElement(def);

		rebuildImplicitGenerateMembers(def, typeScope);

		checkNonAnsiPortList(typeScope, parser, defaultSyntax, alreadyExtractedModuleContent);
	}
	
	public DefNamedElementPair startChecker(WrapperInfo wi,
			final int qualifiers,
			final String headerExtraText) {

		currentFileDef = getFileDefForInstance((IDVTFileInstance) wi.getFileInstance());
		macroZone = wi.getMacroZone();

		// Checkers are added to the current build scope, not to the import scope used for
		// interfaces and programs.
		RfNamedElement scope = buildScope.getCurrent();
	
		String checkerName = wi.getName();

		if (deltaContainer != null) {
			deltaContainer.changedTypeNames.add(checkerName);
		}

		RfChecker checker = scope.getLocalMember(RfChecker.class, checkerName, false, building);

		RfDefElement newdef = new RfCheckerDef(currentFileDef,  wi);
		RfDefElement olddef = currentFileDef.findDefElement(newdef);
		if (olddef != null) {
			newdef = olddef;
			// check also to see if the checker really contains the def
			if (isNamedElementInDef(checker, newdef)) {
				pushDuplicateScope(checker);
				pushScope(newdef, checker, true);
				return new DefNamedElementPair(newdef, checker);
			}
		}
					
		// reuse an existing entry only if no defs are added to it yet
		if (checker == null || !checker.hasNoDefs(false)) {
			checker = null;
		}

		if (checker == null) {
			checker = new RfChecker(checkerName, wi.isAbsolute(), headerExtraText);
			scope.addMember(checker);
		} else {
			checkIfExistImplicitIncludedGenerateBlocks(checker, newdef);
		}
		
		checker.setQualifiers(qualifiers);		
		checker.setMacroZone(macroZone);

		RfDefElement actualdef = checker.addDeclaration(newdef);
		
		pushScope(actualdef, checker, true);
		return new DefNamedElementPair(actualdef, checker);
	}

	public void endChecker(
			IDVTFileInstance finstance, 
			DefNamedElementPair dnepair, 
			LineInfo info,
			CommentBlock comment,
			int endLabel) {
		
		if (dnepair == null)
			return;
		
		RfNamedElement typeScope = dnepair.getNamedElement();

		// Unlike the other end calls, the duplicate check comes before the null-def check, and the
		// def is never ended on the file instance.
		if (getCountDuplicateScopes() > 0) {
			enterFileScopeOptional(finstance, typeScope, true);
			return;
		}
		
		RfDefElement def = dnepair.getDefElement();
		if (def == null)
			return;			

		
		// set the end of the def
		def.setEndOffset(info);
		def.setDefComment(comment);
		def.setEndLabel(endLabel);
		
		enterFileScopeOptional(finstance, typeScope, true);
		
		rebuildImplicitGenerateMembers(def, typeScope);
	}
	
	public DefNamedElementPair startFunction(WrapperInfo wi,
			final int fKind,
			final boolean autoFunction, // auto flag
			final int thisQualifiers, // virtual, extern, protected, local, static, parallelism
			List<TimeConsumingStatement> timeConsumingStatements,
			String contextString,
			final boolean isExport,
			String headerExtraText) throws RecognitionException {

		String functionName = wi.getName();

		if (functionName == null) {
			return null;
		}

		boolean isFuncDeclAbsolute = wi.isAbsolute();
		
		contextString = DVTStringUtil.normalize(contextString);
		headerExtraText = DVTStringUtil.normalize(headerExtraText);
		
		currentFileDef = getFileDefForInstance((IDVTFileInstance) wi.getFileInstance());
		macroZone = wi.getMacroZone();

		// check if this is :: definition
		String[] splitted = isFuncDeclAbsolute ? new String[] { functionName } : DVTStringUtil.split(DVTStringUtil.SCOPE_SEPARATOR, functionName);
		// With an absolute declaration the name is never split on "::", so an absolute name is
		// always looked up as one name in the current scope.
		RfNamedElement scope;
		RfNamedElement originalScope = scope = buildScope.getCurrent();
		if (splitted.length >= 2) {
			// <NAME>::<NAME>
			// <NAME>::<NAME>::<NAME>
			// <NAME>::<NAME>::<NAME>::<NAME>
			functionName = splitted[splitted.length - 1];

			for (int i = 0; i < splitted.length - 1; ++i) {
				// A package prefix is tried only on the first segment and only with three or more
				// segments, as in P::C::f. For A::f the first segment is resolved as a class, then
				// a typedef to a class, then a fragment.
				if (i == 0 && splitted.length > 2) {
					RfNamedElement prefordef = scope.getPackageWithPrefix(splitted[i], 1);
					if (prefordef != null) {
						scope = prefordef;
						continue;
					}
				}
				
				RfNamedElement classPref = scope.getClassWithPrefix(splitted[i], 1, 3);
				if (classPref == null) {
					// Typedefs are looked up from the original scope, not the narrowed one, and
					// are used only when they translate to a class.
					RfTypeAlias typedefWithPref = originalScope.getTypeAliasWithPrefix(splitted[i], 1, 3, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
					if (typedefWithPref != null) {
						IRfNamedElement translatedType = typedefWithPref.getTranslatedType();
						if (translatedType instanceof RfClass) {
							classPref = (RfClass) translatedType;
						}
					}
				}
				if (classPref == null) {

					// no package or class with this name: use a fragment scope
					RfFragment frag = originalScope.getLocalMember(RfFragment.class, splitted[i], false, building);

					RfDefElement fragDef = new RfFragmentDef(currentFileDef, wi.getStartInfo(), wi.getNameInfo(), wi.getEndInfo());
					RfDefElement oldFragDef = currentFileDef.findDefElement(fragDef);
					if (oldFragDef != null) {
						fragDef = oldFragDef;
						// check also to see if the fragment really contains the def
						if (isNamedElementInDef(frag, fragDef)) {
							// the fragment is already processed
							currentFileDef.addChildDef(fragDef);
							scope = frag;
							continue;
						}
					}
					if (frag == null) {
						frag = new RfFragment(splitted[i], isFuncDeclAbsolute);
						scope.addMember(frag);
					}

					fragDef = frag.addDeclaration(fragDef);

					currentFileDef.addChildDef(fragDef);

					scope = frag;
					continue;
				} else {
					scope = classPref;
				}
			}
		}

		// DPI flags: 1 = C, 2 = SV, 4 = import, 8 = export
		byte dpicFunc = 0;
		if (contextString != null && contextString.length() > 1) {
			char lastChar = contextString.charAt(contextString.length() - 1);
			if (lastChar == 'C') {
				dpicFunc |= 1;
			} else {
				dpicFunc |= 2;
			}
			if (isExport) {
				dpicFunc |= 8;
			} else {
				dpicFunc |= 4;
			}
		}

		// search for a function "found" in the given scope
		RfFunction function = scope.getLocalMember(RfFunction.class, functionName, false, building);

		// The third argument is true only for names with three or more segments.
		RfDefElement newdef = new RfFunctionDef(currentFileDef,  wi, splitted.length > 2 , (byte) fKind, dpicFunc);
		RfDefElement olddef = currentFileDef.findDefElement(newdef);
		if (olddef != null) {
			newdef = olddef;
			// check also to see if the function really contains the def
			if (isNamedElementInDef(function, newdef)) {
				pushDuplicateScope(function);
				pushScope(newdef, function);

				return new DefNamedElementPair(newdef, function);
			}
		}
					
		// For the ".*" entry inside a modport, the existing declaration is reused. No new def is
		// added for it.
		if (function instanceof RfModportFunction && scope instanceof RfModport && ".*".equals(functionName)) {
			RfDefElement defElement = function.getDeclaration();
			if (defElement != null) {
				pushScope(defElement, function);
				return new DefNamedElementPair(defElement, function);
			}
		}
		
		// A predefined sample inside a covergroup is dropped, so a user-defined sample creates its
		// own function instead of changing the built-in one.
		if (scope instanceof RfCovergroup && function instanceof RfPredefinedFunction 
				&& "sample".equals(functionName)) {
			// let's create a real sample
			function = null;
		}
		
		DataType type;
		// fKind 2 is treated as a constructor when the scope is a class or covergroup. Its type is
		// then the scope name rather than the declared type.
		if (2 == fKind && (scope instanceof RfClass || scope instanceof RfCovergroup)) {
			// constructors get the enclosing class as their type
			type = new DataType(scope.getName());
		} else {
			type = wi.getDataType();
		}
		// out of class function definition
		boolean outofClassFcnDef = (scope != originalScope) && (scope instanceof RfClass || scope instanceof RfFragment);

		// Time-consuming statements are kept only while linting is on, both here and in
		// endFunction.
		if (!isLintingEnabled())
			timeConsumingStatements = null;

		if (function != null) {
			// we should check for updating the info of this funtion
			if (building && deltaContainer != null && type != null && !type.equalsChangedFieldAndMethodDataType(function.getDataType())) {
				deltaContainer.changedElements.add(function);
			}
			if (!outofClassFcnDef)
				function.init(isExport ? function.getDataType() : type, fKind, thisQualifiers, timeConsumingStatements, headerExtraText);

			// A predefined function found through the class hierarchy is added to the class only
			// when the class does not hold it locally already.
			if (scope instanceof RfClass && function instanceof RfPredefinedFunction 
					&& scope.getLocalMember(RfPredefinedFunction.class, functionName, true) == null) {				
				scope.addMember(function);
			}
		} else {
			if (scope instanceof RfModport) {
				function = new RfModportFunction(functionName, isFuncDeclAbsolute, type, fKind, thisQualifiers, timeConsumingStatements, headerExtraText);
			} else {
				function = new RfFunction(functionName, isFuncDeclAbsolute, type, fKind, thisQualifiers, timeConsumingStatements, headerExtraText);
			}
			scope.addMember(function);
		}
		
		if (dpicFunc != 0) {
			// Exports and imports are kept in separate maps keyed by the short function name. The
			// identity set keeps distinct function objects that compare equal, so a function with
			// the same name in several scopes is recorded once per object.
			Map<String, Set<RfFunction>> dpiContainer = isExport ? fRfProjectContent.fExportDPICMethodsMap
					: fRfProjectContent.fImportDPICMethodsMap;
			dpiContainer.putIfAbsent(functionName, Sets.newIdentityHashSet());
			dpiContainer.get(functionName).add(function);
			
			if (deltaContainer != null) {	
				deltaContainer.dirtyElements.add(scope);
			}
		}

		// 0x80: virtual qualifier
		if (scope instanceof RfClass && (thisQualifiers & 0x80) == 128) {
			if ("pre_randomize".equals(functionName) || "post_randomize".equals(functionName)) {
				throw new RecognitionException(
						"The '" + functionName + "()' built-in function cannot be declared virtual", 
						wi.getFileInstance().getParserPath().path, 
						wi.getLine(), 0, wi.getStartInfo().realOffset, functionName.length());
			}
		}

		// 0x100: override qualifier, marked on the class as well
		if (scope instanceof RfClass && (thisQualifiers & 0x100) == 256) {
			scope.setQualifiers(scope.getQualifiers() | 0x100);
		}
		
		((RfFunctionDef) newdef).setOutOfClassDefinition(outofClassFcnDef);
		((RfFunctionDef) newdef).setPrototype(!outofClassFcnDef & autoFunction);
		// addDeclaration may return an existing def instead of newdef. In that case the
		// out-of-class and prototype flags are copied onto it, and that def is pushed and
		// returned.
		RfDefElement definition = function.addDeclaration(newdef);
		if (definition != newdef && definition instanceof RfFunctionDef) {
			newdef = definition;
			((RfFunctionDef) newdef).setOutOfClassDefinition(outofClassFcnDef);
			((RfFunctionDef) newdef).setPrototype(!outofClassFcnDef & autoFunction);
		}
		
		function.setMacroZone(macroZone);
		
		pushScope(newdef, function);
		
		((RfFunctionDef) newdef).addDataType(function, wi);
		
		return new DefNamedElementPair(newdef, function);
	}

	public void endFunction(IDVTFileInstance finstance, 
			DefNamedElementPair dnepair, 
			LineInfo info,
			int high,
			List<TimeConsumingStatement> timeStatement,
			int endLabel) {
		if (dnepair == null) 
			return;

		RfNamedElement function = dnepair.getNamedElement();

		// Functions leave through enterFileScope rather than the optional variant used for types.
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(finstance, function);
			return;
		}

		RfDefElement def = dnepair.getDefElement();
		if (def == null)
			return;

		// set the end of the def
		def.setEndOffset( info);
		def.setEndLabel( endLabel);
		if (isLintingEnabled()) {
			((RfFunction) function).setStatementNo(high);
			((RfFunction) function).addTimeConsumingStatements(timeStatement);
		}

		enterFileScope(finstance, function);
		
		if (finstance != null)
			finstance.endDefElement(def);
	}
	private transient IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;

	private transient EncryptedCodeAutoFilter encryptedCodeAutoFilter;

	private transient ChangedFilesManager changedFilesManager;

	private RfProjectContent fRfProjectContent = new RfProjectContent();

	private transient boolean building;

	private transient RfFileDef currentFileDef;

	private transient VlogMacroZone macroZone;

	private transient BuildScope buildScope;

	private transient IncrementalDeltaContainer deltaContainer;

	
}
