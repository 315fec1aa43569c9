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
