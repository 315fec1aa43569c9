/*
 * Reports calls to uvm_config_db get/set and to the listed uvm_resource_db methods that can be
 * reached from run-phase methods of uvm_component subclasses and, unless sequences are skipped,
 * uvm_sequence_base subclasses. runCheck walks each class tree and starts a
 * SetOrGetConfigurationFunctionVisitor on every matching run-phase function. That visitor descends
 * into each called function and into qualifying virtual overrides, sharing one call stack of
 * (function, message) pairs and one visited set per root. Matching calls are stored in
 * callStacksByHid. When loop kinds are configured, calls found outside such a loop are held in
 * potentialHits and are only promoted if a later path reaches one of their stack functions from
 * inside a loop. onElement turns the stored stacks into hits once all walks are done, and
 * unregisterCache clears the shared maps and sets.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtilsConstants;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.utils.Utils;

@CheckVersion( "20.1.33" )
@CheckID( "XVM.4.28" )
@CheckName( "XVM.4.28" )
@CheckLabel( labels = {
	RuleLabel.CONFIG_DB,
	RuleLabel.RUN_PHASE,
	RuleLabel.METHOD,
	RuleLabel.PERFORMANCE,
	RuleLabel.VERIFICATION
} )
@CheckTitle( "Do not call UVM Resource Database and UVM Configuration Database API from run phases" )
@CheckDescription( "Calling API from the uvm_resource_db or the uvm_config_db classes is performance intensive and should not occur in the run phase.\n" +
	"This rule flags the following method calls: uvm_config_db::get, uvm_config_db::set, uvm_resource_db::get_by_name, uvm_resource_db::get_by_type,\n" +
	"uvm_resource_db::read_by_name, uvm_resource_db::read_by_type, uvm_resource_db::set, uvm_resource_db::set_anonymous, uvm_resource_db::set_default,\n" +
	"uvm_resource_db::set_override, uvm_resource_db::set_override_name, uvm_resource_db::set_override_type, uvm_resource_db::write_by_name, uvm_resource_db::write_by_type\n" +
	"when they are called from run phases and other methods called from run phases.\n\n" +
	"Check supports pre-waiving." )
@CheckReapplyDisable
public class Check_4_28 extends OVMComplianceCheck {
	
	// Looks for a call of the form super.<targetName>(...): a HID with that name whose parent
	// HID's element is the implicit super variable. Returning false from checkHid stops the walk
	// at the first match, and found stays true after that; a new instance is made for each
	// function checked.
	private final class SuperVisitor implements IHidVisitor {

		private boolean found;

		private final String targetName;

		private SuperVisitor( String targetName ) {
			this.targetName = targetName;
		}

		@Override
		public boolean visit( IHidObject object ) {
			return checkHid( ( RfHid ) object );
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}
		
		/**
		 * Returns true to keep visiting and false once the super call is seen. A HID without an
		 * element or a name is skipped rather than treated as a miss.
		 */
		public boolean checkHid( RfHid hid ) {
			if ( hid == null || hid.getElement() == null || hid.getElement().getName() == null ) {
				return true;
			}

			if ( !hid.getElement().getName().equals( targetName ) ) {
				return true;
			}

			if ( hid.getParentHid() == null ) {
				return true;
			}

			// Example: in a body containing super.run_phase(phase), the HID run_phase has parent
			// super, so a visitor built for "run_phase" sets found.
			if ( hid.getParentHid().getElement() instanceof RfSuperImplicitVariable ) {
				found = true;
				return false;
			}

			return true;
		}

		/**
		 * @return whether a call through super was found
		 */
	    private boolean isFound() {
		    return found;
	    }
	}
	
	// A new instance is created for each function body, but nested instances share visited and
	// callStack by reference. The last stack pair is therefore the function whose body is being
	// visited.
	private class SetOrGetConfigurationFunctionVisitor extends RfHidVisitor {

		/**
		 * Each pair's value describes the call its function makes to the next frame. The last
		 * pair's value is filled in just before descending or before storing a hit.
		 */
		private ArrayList<DVTPair<RfFunction, String>> callStack;

		/**
		 * Shared across the whole walk from one run-phase root. It stops a function from being
		 * walked twice, which also ends recursive call chains.
		 */
		private Set<RfFunction> visited = new HashSet<RfFunction>();

		/**
		 * True when some call higher on the current path was made inside a configured loop kind.
		 * Nested visitors inherit it, so once true it holds for the whole subtree.
		 */
		private boolean insideLoop;

		public SetOrGetConfigurationFunctionVisitor( Set<RfFunction> visited,
				ArrayList<DVTPair<RfFunction, String>> callStack, boolean insideLoop ) {
			this.visited = visited;
			this.callStack = callStack;
			this.insideLoop = insideLoop;
		}

		/**
		 * isInSequence reads this to find the enclosing class of the visited code.
		 */
		private IRfNamedElement	scope;

		@Override
		public void setScope( IRfNamedElement scope ) {
			this.scope = scope;
		}

		@SuppressWarnings( "unchecked" )
        public boolean visitHid( RfHid hid ) {

			if ( hid == null ) {
				return true;
			}

			// Only method calls matter here; plain variable or field references are passed over.
			if ( !hid.isMethodCall( false ) ) {
				return true;
			}

			IRfNamedElement el = hid.getElement();
			if ( !( el instanceof RfFunction ) ) {
				return true;
			}
			
			// Calls in waived files are neither reported nor followed.
			if ( isPathIgnored( parserPath ) ) {
				return true;
			}

			RfFunction caller = ( RfFunction ) el;
			boolean myInsideLoop = insideLoop;

			// Loop detection is only needed when loop kinds are configured and no caller on the
			// path was already inside one.
			if ( ( !insideLoop ) && ( !loopStatements.isEmpty() ) ) {
				myInsideLoop = isInLoop();
			}

			// With skipSequenceCalls set, calls made inside sequence classes are neither reported
			// nor walked into.
			if ( skipSequenceCalls && isInSequence() ) {
				return true;
			}

			// Matches calls whose prefix resolves to the uvm_config_db class, such as
			// uvm_config_db#(int)::get(...).
			if ( isCalledOnClass( hid, "uvm_pkg::uvm_config_db" ) ) {

				// One HID may yield several method calls, and each one whose name matches is
				// handled separately, so a single site can add more than one record.
				List<MethodCall> methods = MethodCallUtils.getMethodCalls( hid );
				if ( methods.isEmpty() ) {
					return true;
				}

				for ( MethodCall mc : methods ) {

					if ( !( mc.getMethodHid().getName().equals( "get" ) || mc.getMethodHid().getName().equals( "set" ) ) ) {
						continue;
					}

					// Outside a restricted loop the call is only reported if a later path reaches it from a loop
					if ( !myInsideLoop && !loopStatements.isEmpty() ) {

						// The top frame gets the message for this call. Each function on the stack
						// is then indexed by full name so that reportPotentialHits can later find
						// held hits passing through it.
						DVTPair<RfFunction, String> pair = callStack.get( callStack.size() - 1 );

						pair.setValue( buildCallMessage( hid, caller ) );

						for ( DVTPair<RfFunction, String> cs : callStack ) {

							functionsByFullName.putIfAbsent( cs.getKey().getFullName(), new HashSet<RfFunction>() );
							functionsByFullName.get( cs.getKey().getFullName() ).add( cs.getKey() );
						}

						potentialHits.add( new PotentialHit( callStack, parserPath, hid ) );
					} else {
						// Reached when the call is inside a configured loop, or when no loop kinds
						// are configured; the hit is stored right away.
						recordHit( parserPath, hid, callStack );
					}
				}

			} else {
				// Same handling as uvm_config_db, but the names come from resourceDbCallNames.
				if ( isCalledOnClass( hid, "uvm_pkg::uvm_resource_db" ) ) {

					List<MethodCall> methods = MethodCallUtils.getMethodCalls( hid );

					if ( methods.isEmpty() ) {
						return true;
					}

					for ( MethodCall mc : methods ) {

						if ( !resourceDbCallNames.contains( mc.getMethodHid().getName() ) ) {
							continue;
						}

						if ( !myInsideLoop && !loopStatements.isEmpty() ) {

							DVTPair<RfFunction, String> pair = callStack.get( callStack.size() - 1 );

							pair.setValue( buildCallMessage( hid, caller ) );

							for ( DVTPair<RfFunction, String> cs : callStack ) {

								functionsByFullName.putIfAbsent( cs.getKey().getFullName(), new HashSet<RfFunction>() );
								functionsByFullName.get( cs.getKey().getFullName() ).add( cs.getKey() );
							}

							potentialHits.add( new PotentialHit( callStack, parserPath, hid ) );
						} else {
							recordHit( parserPath, hid, callStack );
						}
					}

				} else if ( visited.contains( caller ) ) {
					
					// An already visited function is not walked again. If the current path is
					// inside a loop, hits held earlier through this function are promoted, with
					// the current stack as their new prefix.
					if ( !loopStatements.isEmpty() ) {
					
						DVTPair<RfFunction, String> pair = callStack.get( callStack.size() - 1 );
						
						pair.setValue( buildCallMessage( hid, caller ) );

						reportPotentialHits( caller, myInsideLoop );
					}
					
					return true;
				} else {
					// Marked before descending so that a call back into this function stops at the
					// visited test above.
					visited.add( caller );
				}
			}

			// Functions that project.isOVMElement accepts are not walked into. Config-db calls
			// also reach this point after being handled above.
			if ( project.isOVMElement( caller ) ) {
				return true;
			}
			
			// The message is stored on the current top frame before the push. For the stack
			// [run_phase] and a call to f, run_phase's value becomes "run_phase() - calls f() in
			// file:line".
			String callMessage = buildCallMessage( hid, caller );
			DVTPair<RfFunction, String> pair = callStack.get( callStack.size() - 1 );
			pair.setValue( callMessage );
		
			// The push, walk and pop leave the stack as it was, so sibling calls see the same
			// prefix.
			callStack.add( new DVTPair<RfFunction, String>( caller, "" ) );
			caller.visitHidObject( project.getRfProject(), new SetOrGetConfigurationFunctionVisitor( visited, callStack, myInsideLoop ) );
			callStack.remove( callStack.size() - 1 );

			// Only virtual functions can dispatch to overrides, so only they are searched further.
			if ( !caller.isVirtual() ) {
				return true;
			}

			// A virtual call may run a subclass override, so each qualifying override found in
			// subclasses of the caller's class is walked too.
			Set<RfFunction> overridingFunctions = findOverridingFunctions( caller, callStack );
			if ( overridingFunctions == null || overridingFunctions.isEmpty() ) {
				return true;
			}

			for ( RfFunction function : overridingFunctions ) {
				if ( function == null || function.isPredefined() ) {
					continue;
				}

				// Overrides already walked get the same promotion step as repeated callees and are
				// not walked again.
				if ( visited.contains( function ) ) {
					
					if ( !loopStatements.isEmpty() ) {
					
						reportPotentialHits( function, myInsideLoop );
					}

					continue;
				} else {
					visited.add( function );
				}

				// A frame is pushed for the duration of the override's walk and popped afterwards.
				callStack.add( new DVTPair<RfFunction, String>( caller, "" ) );
				function.visitHidObject( project.getRfProject(), new SetOrGetConfigurationFunctionVisitor( visited, callStack, myInsideLoop ) );
				callStack.remove( callStack.size() - 1 );
			}
	
			return true;
		}

		/**
		 * Determines whether the visited scope belongs to a sequence class.
		 */
		public boolean isInSequence() {

			// Takes the scope itself if it is a class, otherwise its enclosing class. Code outside
			// any class counts as not in a sequence.
			RfClass rc = null;
			if ( scope instanceof RfClass ) {
				rc = ( RfClass ) scope;
			} else {
				rc = scope.getEnclosingScope( RfClass.class );
			}

			if ( rc == null ) {
				return false;
			}

			// The subclass set is computed lazily; an empty set is treated as not yet computed and
			// is fetched again.
			if ( sequenceClassCache == null || sequenceClassCache.isEmpty() ) {
				sequenceClassCache = project.getAllXVMSubClasses( sequenceBaseClass );
			}

			return sequenceClassCache.contains( rc );
		}

		/**
		 * Constructs a useful message about the call based on the HID and the caller function
		 */
		public String buildCallMessage( RfHid hid, RfFunction caller ) {
			
			// f is the top frame, meaning the function whose body makes this call. The result
			// reads like "<link to f>() - calls <caller>() in file.sv:12", using the caller's
			// string form and the HID's line.
			RfFunction f = callStack.get( callStack.size() - 1 ).getKey();
			
			String link = createLink( Utils.getInstance().getShortFileName( parserPath.path ) + ":" + hid.getOccurrence().getLine(), parserPath.path, hid.getOccurrence().getLine() );

			return getElementLink( f ) + "() - calls " + caller + "() in " + link;
		}

		/**
		 * Does nothing unless the current path is inside a loop and the function was indexed while
		 * a hit was being held. For each held hit whose stack contains the function, a new stack
		 * is built from a copy of the current stack, the function with its stored message, and the
		 * rest of the held stack. Example: held [run_phase, a, b], then [main_phase] reaches a
		 * inside a for loop, giving [main_phase, a, b].
		 */
		private void reportPotentialHits( RfFunction function, boolean currentInsideLoop ) {

			if ( !currentInsideLoop ) {
				return;
			}

			Set<RfFunction> foundFunctionsSet = functionsByFullName.get( function.getFullName() );

			if ( foundFunctionsSet == null || !foundFunctionsSet.contains( function ) ) {
				return;
			}

			Set<PotentialHit> records = new HashSet<PotentialHit>();

			for ( PotentialHit potentialHit : potentialHits ) {

				List<DVTPair<RfFunction, String>> clone = null;
				boolean found = false;

				for ( DVTPair<RfFunction, String> pair : potentialHit.getCallStack() ) {

					// Once the match is found, every later frame of the held stack is appended
					// unchanged.
					if ( found && clone != null ) {
						clone.add( pair );
					} else if ( pair.getKey().getFullName().equals( function.getFullName() ) && pair.getKey().equals( function ) ) {
						clone = new ArrayList<DVTPair<RfFunction, String>>();

						for ( DVTPair<RfFunction, String> dvtPair : callStack ) {
							clone.add( new DVTPair<RfFunction, String>( dvtPair.getKey(), dvtPair.getValue() ) );
						}
						clone.add( new DVTPair<RfFunction, String>( function, pair.getValue() ) );
						found = true;
					}
				}

				if ( found ) {
					recordHit( potentialHit.getPath(), potentialHit.getHid(), clone );
					records.add( potentialHit );
				}
			}

			// Promoted hits are removed after the loop because removing them during iteration
			// would break the iterator; each held hit is promoted at most once.
			for ( PotentialHit potentialHit : records ) {
				potentialHits.remove( potentialHit );
			}
		}

		/**
		 * Determines whether the current HID is in a loop
		 */
		public boolean isInLoop() {

			// Climbs from the holder's scope through enclosing action blocks to the nearest loop
			// block, and returns false if a non-block scope comes first. Only that innermost loop
			// is tested. For example, with only "forever" configured, a call inside a for loop
			// nested in a forever loop gives false.
			RfActionBlock block = null;
			IRfNamedElement scope = ( ( HidHolder ) holder ).getScope();

			if ( scope instanceof RfActionBlock ) {
				block = ( RfActionBlock ) scope;
			} else {
				return false;
			}

			while ( !block.isLoop() ) {
				scope = block.getEnclosingScope();

				if ( scope instanceof RfActionBlock ) {
					block = ( RfActionBlock ) scope;
				} else {
					return false;
				}
			}

			if ( !block.isLoop() ) {
				return false;
			}

			return matchesLoopType( block );
		}

		/**
		 * Maps each configured keyword to a block kind; "do" matches a do-while block.
		 */
		private boolean matchesLoopType( RfActionBlock actionBlock ) {

			if ( loopStatements.contains( "for" ) && actionBlock.isFor() ) {
				return true;
			}

			if ( loopStatements.contains( "repeat" ) && actionBlock.isRepeat() ) {
				return true;
			}

			if ( loopStatements.contains( "foreach" ) && actionBlock.isForEach() ) {
				return true;
			}

			if ( loopStatements.contains( "while" ) && actionBlock.isWhile() ) {
				return true;
			}

			if ( loopStatements.contains( "do" ) && actionBlock.isDoWhile() ) {
				return true;
			}

			if ( loopStatements.contains( "forever" ) && actionBlock.isForever() ) {
				return true;
			}

			return false;
		}

		@Override
		public Class<IHidObject> getType() {
			// The double cast converts the RfHid class literal to the declared generic return
			// type.
			return (Class<IHidObject>) (Class<?>) RfHid.class;
		}

		@Override
		public boolean visit( IHidObject object ) {
			return visitHid( ( RfHid ) object );
		}
	}
	
	// uvm_resource_db method names that are reported, compared by exact name.
	private static final Set<String> resourceDbCallNames = new HashSet<String>();

	static {
		resourceDbCallNames.add( "get_by_name" );
		resourceDbCallNames.add( "get_by_type" );
		resourceDbCallNames.add( "read_by_name" );
		resourceDbCallNames.add( "read_by_type" );
		resourceDbCallNames.add( "set" );
		resourceDbCallNames.add( "set_anonymous" );
		resourceDbCallNames.add( "set_default" );
		resourceDbCallNames.add( "set_override" );
		resourceDbCallNames.add( "set_override_name" );
		resourceDbCallNames.add( "set_override_type" );
		resourceDbCallNames.add( "write_by_name" );
		resourceDbCallNames.add( "write_by_type" );
	}
	
	// An empty set makes every matching call be stored at once, with nothing held in
	// potentialHits. validateParameters checks each value.
	@CheckParameter( name = "checkAPICallsInLoops", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "",
	                 description = "Comma separated list of loop statements inside which UVM Resource and Configuration Database API calls are not allowed. "
	                		     + "If empty, all calls will be reported. One or more of the following: "
	                		     + "for, repeat, foreach, while, do, forever." )
	private Set<String>						loopStatements;
	
	// onElement then reports one hit per call site, built from its shortest stored stack.
	@CheckParameter( name = "enableRootCauseMode", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false",
                     description = "When true, only the shortest path to a forbidden function call will be shown.")
    protected boolean						rootCauseMode;
	
	// Also selects which run-phase name list starts the walks and keeps sequence classes from
	// being used as roots.
	@CheckParameter( name = "skipCallsFromSequences", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false",
			description = "When true, skip calls made inside a sequence class.")
	protected boolean skipSequenceCalls;

	// Keyed by call site (line, text and path). Each distinct stack that reaches the same site is
	// added to that site's list.
	private Map<HidInformation, List<List<DVTPair<RfFunction, String>>>> callStacksByHid = new HashMap<HidInformation, List<List<DVTPair<RfFunction, String>>>>();
	
	// Hits held until a path from a configured loop reaches them; any still held at the end are
	// never reported.
	private Set<PotentialHit>								potentialHits						= new HashSet<PotentialHit>();
	
	// Set in runCheck and may be null if the project has no such class; isInSequence uses it to
	// list sequence subclasses.
	RfClass sequenceBaseClass;
	
	private Set<RfClass> sequenceClassCache = new HashSet<RfClass>();

	// Index built while holding hits: full name mapped to the function objects seen on held
	// stacks.
	private Map<String, Set<RfFunction>> functionsByFullName = new HashMap<String, Set<RfFunction>>();
	
	@Override
	public void validateParameters(){
		super.validateParameters();
		for ( String statement : loopStatements ) {
			if ( !LintUtilsConstants.REPETITIVE_STATEMENTS.contains( statement ) ) {
				addConfigError( "Invalid value for the 'checkAPICallsInLoops' parameter: " + statement + "!", true );
			}
		}
	}

	public Check_4_28( OVMProject project, OVMComplianceCategory category ) {
		super( project, category );
	}

	@Override
	public void runCheck() {

		final String UVM_COMPONENT = "uvm_pkg::uvm_component";

		String sequenceBaseClassName = "uvm_pkg::uvm_sequence_base";

		RfClass componentClass = project.getRfProject().getClass( UVM_COMPONENT, true );
		sequenceBaseClass = project.getRfProject().getClass( sequenceBaseClassName, true );

		if( componentClass != null ){
			visitClassTree( componentClass, new HashSet<RfClass>() );
		}

		if ( sequenceBaseClass != null && !skipSequenceCalls ) {
			visitClassTree( sequenceBaseClass, new HashSet<RfClass>() );
		}

		onElement();
	}

	// Depth-first walk over a class and its subclasses, using visited to skip classes already
	// handled.
	private void visitClassTree( RfClass rc, Set<RfClass> visited ) {

		if ( rc == null ) {
			return;
		}

		if ( visited.contains( rc ) ) {
			return;
		}

		visited.add( rc );
		
		RfFileDef fd = rc.getFile();
		// A class without a file is skipped together with its whole subtree, because the return
		// comes before the children are visited.
		if ( fd == null ) {
			return;
		}

		checkTimeout();
		
		// Excluded or waived classes are not analyzed, but their subclasses still are
		if ( !project.isOVMElement( rc ) && !isPathIgnored( fd.getParserPath() ) ) {
		
			List<RfFunction> fs = rc.getLocalMembers( RfFunction.class );
			// A class with no local functions starts no walk, but its subclasses are still visited
			// below.
			if ( fs == null ) {
				fs = new ArrayList<RfFunction>();
			}

			for ( RfFunction fxn : fs ) {

				if ( fxn.isPredefined() ) {
					continue;
				}

				// With skipSequenceCalls set, roots are chosen from RUN_PHASE_FUNCTIONS; otherwise
				// they come from RUN_PHASE_BODY_FUNCTIONS.
				if ( skipSequenceCalls ? !LintUtilsConstants.RUN_PHASE_FUNCTIONS.contains( fxn.getName() ) : !LintUtilsConstants.RUN_PHASE_BODY_FUNCTIONS.contains( fxn.getName() ) ) {
					continue;
				}

				// Each root function gets its own visited set and stack, so a function reached
				// from two roots is walked once for each root.
				Set<RfFunction> visits = new HashSet<RfFunction>();
				ArrayList<DVTPair<RfFunction, String>> callStack = new ArrayList<DVTPair<RfFunction, String>>();

				visits.add( fxn );
				callStack.add( new DVTPair<RfFunction, String>( fxn, "" ) );
				fxn.visitHidObject( project.getRfProject(), new SetOrGetConfigurationFunctionVisitor( visits, callStack, false ) );
			}
		}

		Collection<RfClass> children = rc.getChildren();
		if ( children == null || children.isEmpty() ) {
			return;
		}

		for ( RfClass child : children ) {
			visitClassTree( child, visited );
		}
	}

	// True only when the HID's parent access has an associated type that is a class whose full
	// name equals className exactly.
	private boolean isCalledOnClass( RfHid hid, String className ) {

		HidAccess parentAccess = hid.getParentAccess();
		if ( parentAccess == null ) {
			return false;
		}

		IRfNamedElement element = parentAccess.getAssociatedType();
		if ( element == null || !( element instanceof RfClass ) ) {
			return false;
		}

		String fullName = ( ( RfClass ) element ).getFullName();
		if ( fullName == null || !fullName.equals( className ) ) {
			return false;
		}

		return true;
	}

	// Collects same-named local functions from every subclass, at any depth, of the function's
	// enclosing class. The LinkedHashSet keeps discovery order.
	private Set<RfFunction> findOverridingFunctions( RfFunction function, List<DVTPair<RfFunction, String>> callStack ) {

		LinkedHashSet<RfFunction> overridingFunctions = new LinkedHashSet<RfFunction>();

		if ( function == null ) {
			return overridingFunctions;
		}

		RfClass c = function.getEnclosingScope( RfClass.class );
		if ( c == null ) {
			return overridingFunctions;
		}

		Collection<RfClass> children = c.getChildren();
		if ( children == null || children.isEmpty() ) {
			return overridingFunctions;
		}

		for ( RfClass child : children ) {
			collectOverrides( function, overridingFunctions, child, callStack, new HashSet<RfClass>() );
		}
		
		return overridingFunctions;
	}

	private void collectOverrides( RfFunction function, Set<RfFunction> overridingFunctions, RfClass child, List<DVTPair<RfFunction, String>> callStack, Set<RfClass> visitedClasses ) {

		if ( visitedClasses.contains( child ) ) {
			return;
		}

		visitedClasses.add( child );

		// Only local definitions count; a subclass that merely inherits the function adds nothing
		// but is still searched below.
		RfFunction localMember = child.getLocalMember( RfFunction.class, function.getName(), false );

		if ( localMember != null ) {

			// An override only counts if every redefined function of the call stack still calls its super version
			boolean valid = true;
			BLOCK: for ( DVTPair<RfFunction, String> pair : callStack ) {

				RfFunction chk = pair.getKey();
				// Functions on the stack that this subclass does not redefine are skipped. Any it
				// does redefine must call super.<name>, otherwise that path would not reach the
				// override. Example: with stack [run_phase] and a child run_phase lacking
				// super.run_phase, the override is dropped.
				RfFunction mmbr = child.getLocalMember( RfFunction.class, chk.getName(), false );
				if ( mmbr == null ) {
					continue;
				}

				SuperVisitor sv = new SuperVisitor( chk.getName() );
				mmbr.visitHidObject( project.getRfProject(), sv );

				if ( !sv.isFound() ) {
					valid = false;
					break BLOCK;
				}
			}

			if ( valid ) {
				overridingFunctions.add( localMember );
			}
		}

		// Grandchildren are searched even when this class's override was rejected.
		Collection<RfClass> children = child.getChildren();
		if ( children == null || children.isEmpty() ) {
			return;
		}

		for ( RfClass c : children ) {
			collectOverrides( function, overridingFunctions, c, callStack, visitedClasses );
		}
	}
	
	// Builds the message text followed by a numbered line for each frame's value except the last
	// frame's. Example: [run_phase("run_phase() - calls f() in x.sv:3"), f] gives "Function msg
	// called! Call stack: \n0: run_phase() - calls f() in x.sv:3". A single-frame stack adds no
	// call-stack part.
	protected String buildCallStackMessage( String msg, List<DVTPair<RfFunction, String>> callStack ) {

		String str = "Function " + msg + " called!";

		// callStack
		String s = "";
		int c = 0;
		for ( DVTPair<RfFunction, String> pair : callStack ) {

			if ( c == callStack.size() - 1 ) {
				break;
			}

			s += "\n" + c + ": ";
			s += pair.getValue();
			c++;
		}

		if ( s.length() != 0 ) {
			str += " Call stack: " + s;
		}

		return str;
	}

	// Copies each pair when it is built, so later setValue calls on the shared stack do not change
	// it. Without an equals override, each instance counts as distinct in the set.
	private static final class PotentialHit {

		private List<DVTPair<RfFunction, String>>	callStack	= new ArrayList<DVTPair<RfFunction, String>>();
		private ParserPath							path;
		private RfHid								hid;

		public PotentialHit( List<DVTPair<RfFunction, String>> callStack, ParserPath path, RfHid hid ) {

			for ( DVTPair<RfFunction, String> pair : callStack ) {
				this.callStack.add( new DVTPair<RfFunction, String>( pair.getKey(), pair.getValue() ) );
			}

			this.path = path;
			this.hid = hid;
		}

		/**
		 * @return the callStack
		 */
		public List<DVTPair<RfFunction, String>> getCallStack() {
			return callStack;
		}

		/**
		 * @return the hid
		 */
		public RfHid getHid() {
			return hid;
		}

		/**
		 * @return the path
		 */
		public ParserPath getPath() {
			return path;
		}
	}
	
	// Value equality on line, text and path lets one call site reached by different paths share a
	// single map entry.
	private static class HidInformation {

		private Integer		line;
		private String		text;
		private ParserPath	path;

		public HidInformation( Integer line, String text, ParserPath path ) {
			this.line = line;
			this.text = text;
			this.path = path;
		}

		public Integer getLine() {
			return line;
		}

		public String getText() {
			return text;
		}

		public ParserPath getPath() {
			return path;
		}

		@Override
		public boolean equals( Object o ) {
			if ( this == o ) return true;
			if ( o == null || getClass() != o.getClass() ) return false;
			HidInformation that = ( HidInformation ) o;
			return Objects.equals( line, that.line ) && Objects.equals( text, that.text ) && Objects.equals( path, that.path );
		}

		@Override
		public int hashCode() {
			return Objects.hash( line, text, path );
		}
	}
	
	/**
	 * Add an element to the HidCallStack.
	 *
	 * @param path      path to the file the hid is in
	 * @param hid       RfHid element
	 * @param callStack collected callStack
	 */
	private void recordHit( ParserPath path, RfHid hid, List<DVTPair<RfFunction, String>> callStack ) {

		// The text stored here, from HidUtils.toNiceString, becomes the function name in the
		// reported message.
		HidInformation hidInformation = new HidInformation( hid.getLine(), HidUtils.toNiceString( hid ), path );

		if ( !callStacksByHid.containsKey( hidInformation ) ) {
			callStacksByHid.put( hidInformation, new ArrayList<List<DVTPair<RfFunction, String>>>() );
		}

		// The pairs are copied because the caller keeps pushing, popping and resetting values on
		// its stack.
		List<DVTPair<RfFunction, String>> callStackClone = new ArrayList<DVTPair<RfFunction, String>>();

		for ( DVTPair<RfFunction, String> pair : callStack ) {
			callStackClone.add( new DVTPair<RfFunction, String>( pair.getKey(), pair.getValue() ) );
		}

		callStacksByHid.get( hidInformation ).add( callStackClone );
	}
	
	// Each stored list holds at least one stack, since recordHit adds one whenever it creates a
	// list.
	private void onElement() {

		if ( rootCauseMode ) {

			for ( Map.Entry<HidInformation, List<List<DVTPair<RfFunction, String>>>> entry : callStacksByHid.entrySet() ) {

				ParserPath path = entry.getKey().getPath();
				Integer integer = entry.getKey().getLine();
				String msg = entry.getKey().getText();
				List<DVTPair<RfFunction, String>> shortest = entry.getValue().get( 0 );
				int l = entry.getValue().get( 0 ).size();

				for ( List<DVTPair<RfFunction, String>> callStackList : entry.getValue() ) {
					// The strict comparison keeps the first stored stack when several share the
					// shortest length.
					if ( callStackList.size() < l ) {
						l = callStackList.size();
						shortest = callStackList;
					}
				}

				addHit( path, integer, buildCallStackMessage( msg, shortest ), null );
			}
		} else {

			for ( Map.Entry<HidInformation, List<List<DVTPair<RfFunction, String>>>> entry : callStacksByHid.entrySet() ) {

				ParserPath path = entry.getKey().getPath();
				Integer integer = entry.getKey().getLine();
				String msg = entry.getKey().getText();

				for ( List<DVTPair<RfFunction, String>> callStackList : entry.getValue() ) {
					addHit( path, integer, buildCallStackMessage( msg, callStackList ), null );
				}
			}
		}
	}
	
	
	// Defers to the project's waivers for this check.
	public boolean isPathIgnored( ParserPath path ) {
		return project.getProjectWaivers().isPathWaived( path, this );
	}
	
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		callStacksByHid.clear();
		potentialHits.clear();
		sequenceClassCache.clear();
		functionsByFullName.clear();
	}
	
	
}
