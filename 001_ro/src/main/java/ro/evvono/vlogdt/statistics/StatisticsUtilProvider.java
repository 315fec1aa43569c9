/*
 * Gathers SystemVerilog project statistics: macro definitions and macro call expansion, counts of
 * classes, modules, programs, interfaces, functions, tasks and typedef kinds, and per-file line
 * counts. collectMetrics drives the whole run, and each type or function that is not excluded is
 * turned into a VlogInfo by one of three builders. That VlogInfo is merged into a shared aggregate
 * for its category. initMetrics must run before collectMetrics, because the aggregates and the
 * macro line cache it creates are dereferenced without null checks. Results are written through
 * the base class's metric and info output calls, in a fixed order.
 */
package ro.evvono.vlogdt.statistics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.statistics.FileInfo;
import ro.evvono.dvt.statistics.Info;
import ro.evvono.dvt.statistics.Metric;
import ro.evvono.dvt.statistics.RelevantInfo;
import ro.evvono.dvt.statistics.StatisticsUtilProviderBase;
import ro.evvono.vlogdt.builders.VlogBuilderUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Elements are included when accept returns false, so accept acts as an exclusion filter over the
 * paths held in preferences.
 */
public class StatisticsUtilProvider extends StatisticsUtilProviderBase {
	
  /**
   * Captures the identifier after a backtick, so a line such as "x = `FOO + `BAR_2;" yields the
   * two names FOO and BAR_2.
   */
  private static final Pattern macroUsePattern = Pattern.compile("`([a-zA-Z_][a-zA-Z_0-9]*)");
  
	/**
	 * Caches the expanded line count per macro name, so each macro is expanded once per run and
	 * later calls reuse the stored count.
	 */
	private Map<String, Integer> macroLineCounts;
	
	/**
	 * Aggregates whose count field is the number of merged elements and whose RelevantInfo members
	 * combine the per-element metrics.
	 */
	public VlogInfo classStats;
	public VlogInfo moduleStats;
	/**
	 * Each shallow aggregate receives elements already added to its full counterpart, so its count
	 * is never larger than that counterpart's.
	 */
	public VlogInfo shallowModuleStats;
	public VlogInfo programStats;
	public VlogInfo interfaceStats;
	public VlogInfo functionStats;
	public VlogInfo shallowFunctionStats;
	public VlogInfo taskStats;
	public VlogInfo shallowTaskStats;
	
	/**
	 * These counters are reset in init, so each run starts from zero.
	 */
	public int enumCount;
	public int structCount;
	public int unionCount;
	public int typedefCount;
	public int covergroupCount;
	
	/**
	 * Drops the aggregates and the macro cache but leaves the int counters alone; initMetrics
	 * resets those.
	 */
	@Override
	public void clearMetrics() {
    super.clearMetrics();
		macroLineCounts = null;
		classStats = null;
		moduleStats = null;
		shallowModuleStats = null;
		programStats = null;
		interfaceStats = null;
		functionStats = null;
		shallowFunctionStats = null;
		taskStats = null;
		shallowTaskStats = null;
	}

	/**
	 * Every aggregate gets a fresh instance, so nothing from an earlier run is merged into this
	 * one.
	 */
	@Override
	public void initMetrics() {
    super.initMetrics();
		macroLineCounts = new HashMap<String, Integer>();
		enumCount = 0;
		structCount = 0;
		unionCount = 0;
		typedefCount = 0;
		covergroupCount = 0;
		classStats = new VlogClassInfo();
		moduleStats = new VlogModuleInfo();
    shallowModuleStats = new VlogModuleInfo();
    programStats = new VlogProgramInfo();
    interfaceStats = new VlogInterfaceInfo();
    functionStats = new VlogFunctionInfo();
    shallowFunctionStats = new VlogFunctionInfo();
    taskStats = new VlogTaskInfo();
    shallowTaskStats = new VlogTaskInfo();
	}
	
	/**
	 * Runs in stages: macros, then types, then local functions, then output. When reportProgress
	 * returns false at any stage boundary or per element, the method returns at once and no
	 * metrics from later stages are added.
	 */
	@Override
	protected void collectMetrics(IProject project, IProgressMonitor monitor) {
	  super.collectMetrics(project, monitor);  
		// A null project yields only what the base class collected.
		RfProject rfProject = (RfProject)getLangProject(project);
		if (rfProject == null) {
			return;
		}
		
    // Macro statistics are added to the output before any type counts, so they appear first.
    if(!reportProgress("Collecting macro statistics ...", true)) {
      return;
    }
    
    collectMacroStatistics(rfProject);
		
		if(!reportProgress("Collecting type statistics ...", true)) {
			return;
		}
		
    // Nested class methods are reached through buildClassInfo and buildElementInfo, which also
    // feed the function and task aggregates.
    for(RfNamedElement rfType : rfProject.getAllTypes(true, false)) {
      if(!reportProgress("Collecting type statistics for " + rfType.getSignature() + " ...", false)) {
        return;
      }
      
      // accept returning true means at least one declaration of the element lies in an excluded
      // path, and then the element is skipped entirely.
      if(!accept(rfType)) {
        if(rfType instanceof RfClass) {
          VlogInfo vlogClassInfo = buildClassInfo((RfClass)rfType);
          classStats.add(vlogClassInfo);
        } else if(rfType instanceof RfModule) {
        	VlogInfo vlogModuleInfo = buildElementInfo((RfModule)rfType);
        	// A shallow module goes into both shallowModuleStats and moduleStats.
        	if (rfType.isShallowCompiled() || rfType.isIncrementalShallowCompiled()) {
        		shallowModuleStats.add(vlogModuleInfo);
        	}
        	moduleStats.add(vlogModuleInfo);
        } else if (rfType instanceof RfProgram) {
        	VlogInfo vlogProgramInfo = buildElementInfo((RfProgram)rfType);
        	programStats.add(vlogProgramInfo);
        } else if(rfType instanceof RfInterface) {
        	VlogInfo vlogInterfaceInfo = buildElementInfo((RfInterface)rfType);
        	interfaceStats.add(vlogInterfaceInfo);
        } else if (rfType instanceof RfTypeAlias) {
        	// The alias kind comes from the name prefix of its translated type. For example, an
        	// RfStruct named "struct/pkt" counts as a struct.
        	IRfNamedElement aliasedType = ((RfTypeAlias)rfType).getTranslatedType();
        	// A null or non-RfStruct translated type fails every instanceof test and falls through
        	// to the typedef count, and getName is only reached after instanceof succeeds.
        	if (aliasedType instanceof RfStruct && aliasedType.getName().startsWith("enum/")) {
        		enumCount++;
        	}
        	else if (aliasedType instanceof RfStruct && aliasedType.getName().startsWith("struct/")) {
        		structCount++;
        	}
        	else if (aliasedType instanceof RfStruct && aliasedType.getName().startsWith("union/")) {
        		unionCount++;
        	}
        	else {
            //it's actually a typedef
        		typedefCount++;
        	}
        } else if (rfType instanceof RfCovergroup) {
          covergroupCount++;
        }
      }
    }
    
    if(!reportProgress("Collecting function statistics ...", true)) {
      return;
    }
    
    // collect function statistics
    Collection<RfFunction> allLocalFunctions = rfProject.getLocalMembers(RfFunction.class);
    // Each function is split by isTask into the task or the function aggregates, and shallow ones
    // also go into the matching shallow aggregate.
    if(allLocalFunctions != null) {
      for(RfFunction fct : allLocalFunctions) {
        if(!reportProgress("Collecting function/task statistics for " + fct.getSignature() + " ...", false)) {
          return;
        }
        
        // Predefined functions are skipped before the exclusion check.
        if(!fct.isPredefined()) {
          if(!accept(fct)) {
            if(fct.isTask()) {
            	VlogInfo vlogTaskInfo = buildFunctionInfo(fct);
            	if (fct.isShallowCompiled() || fct.isIncrementalShallowCompiled()) {
            		shallowTaskStats.add(vlogTaskInfo);
            	}
            	taskStats.add(vlogTaskInfo);
            } else {
            	VlogInfo vlogFunctionInfo = buildFunctionInfo(fct);
            	if (fct.isShallowCompiled() || fct.isIncrementalShallowCompiled()) {
            		shallowFunctionStats.add(vlogFunctionInfo);
            	}
            	functionStats.add(vlogFunctionInfo);
            }
          }
        }
      }
    }
    
    // X :: collect global-scope statistics
		addSeparator();
		// The summary counts come from the aggregate count fields plus the plain counters, written
		// in this order whatever their values.
		addLongMetric("Nof Classes", classStats.count);
    addLongMetric("Nof Functions", functionStats.count);
		addLongMetric("Nof Shallow Functions", shallowFunctionStats.count);
    addLongMetric("Nof Tasks", taskStats.count);
		addLongMetric("Nof Shallow Tasks", shallowTaskStats.count);
    addLongMetric("Nof Enums", enumCount);		
    addLongMetric("Nof Structs", structCount);		
    addLongMetric("Nof Unions", unionCount);	
    addLongMetric("Nof Typedefs", typedefCount);	
    addLongMetric("Nof Modules", moduleStats.count);		
		addLongMetric("Nof Shallow Modules", shallowModuleStats.count);
		addLongMetric("Nof Programs", programStats.count);
		addLongMetric("Nof Interfaces", interfaceStats.count);	
		addLongMetric("Nof Covergroups", covergroupCount);

    // X :: collect and output general data
    if(classStats.count > 0) {
      // Each detailed section is written only when its aggregate received at least one element.
      addSeparator();
      addInfo(classStats);
    }

    if(programStats.count > 0) {
      addSeparator();
      addInfo(programStats);
    }

    if(moduleStats.count > 0) {
      addSeparator();
      addInfo(moduleStats);
    }
    
    if(shallowModuleStats.count > 0) {
      addSeparator();
      addInfo(shallowModuleStats);
    }

    if(interfaceStats.count > 0) {
      addSeparator();
      addInfo(interfaceStats);
    }

    if(functionStats.count > 0) {
      addSeparator();
      addInfo(functionStats);
    }
    
    if(shallowFunctionStats.count > 0) {
      addSeparator();
      addInfo(shallowFunctionStats);
    }

    if(taskStats.count > 0) {
      addSeparator();
      addInfo(taskStats);
    }
    
    if(shallowTaskStats.count > 0) {
      addSeparator();
      addInfo(shallowTaskStats);
    }
    
    //release mem
    progressMonitor = null;
	}



  /**
   * Collects macro statistics
   */
  private void collectMacroStatistics(RfProject rfProject) {
    // Counts macro definitions and, when the preference is on, scans every parser path for macro
    // calls, summing their expanded line counts and tracking the largest expansion. An early
    // return on a false reportProgress skips the output block too.
    int macroCounter = 0;
    int macroCallCount = 0;
    int expandedMacroLineCount = 0;
    String largestMacro = null;
    int largestMacroLineCount = 0;
    
    //*** Collect macro definition statistics ***
    
    List<VlogMacroInfo> macroInfos = rfProject.getAllMacros();
    // A macro counts only if it is non-null, not predefined, has macro text and is not in an
    // excluded file.
    for(VlogMacroInfo macro : macroInfos) {
      if(macro != null && !macro.isPredefined() && (macro.getMacroText() != null) && !accept(macro)) {
        macroCounter++;
      }
    }
    
    //*** Collect macro call statistics ***
    
    //This is implemented as a wrapper over macro expansion and is optional
    if(preferences.isCollectMacroExpansionInfo()) {
      // One matcher is reused across lines through reset, which avoids building a new matcher for
      // each line.
      Matcher macroUseMatcher = macroUsePattern.matcher("");
      for(ParserPath includeParserPath : getParserPaths(rfProject)) {
        if(!reportProgress("Collecting macro call statistics for " + includeParserPath + "...", false)) {
          return;
        }
        
        // Here accept receives the path string, so excluded files are never opened.
        if(accept(includeParserPath.path)) {
          continue;
        }
        
        BufferedReader br = null;
        try {
          br = new BufferedReader(new FileReader(includeParserPath.path));
          
          int lineNumber = 0;
          // lineNumber is one-based and is passed to getReplacement for the call being expanded.
          for(String line = null, macroName = null, replacement = null, lines[] = null; (line = br.readLine()) != null;) {
            lineNumber++;
            for(macroUseMatcher.reset(line); macroUseMatcher.find();) {
              
              macroName = macroUseMatcher.group(1);
              
              // A cached name adds its stored line count and one call, and it is not compared
              // against the current largest expansion again.
              if(macroLineCounts.containsKey(macroName)) {
                expandedMacroLineCount += macroLineCounts.get(macroName);
                macroCallCount++;
              } else {
                // Names that resolve to no VlogMacroInfo are skipped and not cached, so each later
                // use repeats the lookup.
                List<RfNamedElement> usedMacros = rfProject.getMacrosWithPrefix(macroName, 1);
                if((usedMacros == null) || usedMacros.isEmpty()
                  || !(usedMacros.get(0) instanceof VlogMacroInfo)) {
                    continue;
                }
                // The call is counted before expansion, so a call whose getReplacement throws
                // still adds to the call count but adds no lines.
                macroCallCount++;
                
                VlogMacroInfo foundMacro = (VlogMacroInfo) usedMacros.get(0);
                try {
                    replacement = foundMacro.getReplacement(null, null, lineNumber, includeParserPath, null, foundMacro.isInsideEncrypted(), false);
                    // Line endings are normalised first, so "a\r\nb\rc" becomes three lines. split
                    // drops trailing empty strings, so "a\n" gives 1, and an empty replacement
                    // also gives 1.
                    lines = replacement.replace("\r\n", "\n").replace("\r", "\n").split("\n");
                    int expandedLineCount = lines.length;
                    if (largestMacroLineCount < expandedLineCount) {
                      largestMacroLineCount = expandedLineCount;
                      largestMacro = macroName;
                    }
                    // Caching happens only after a successful expansion.
                    macroLineCounts.put(macroName, expandedLineCount);
                    expandedMacroLineCount += expandedLineCount;
                } catch (VlogException e) {
                  DVTLogger.INSTANCE.logError(e);
                }
              }
            }
          }
        } catch(Exception ex) {
          // Any failure while reading one file is logged, and the scan moves on to the next path.
          DVTLogger.INSTANCE.logError(ex);
        } finally {
          if(br != null) {
            try {
              br.close();
            } catch(IOException closeEx) {
              DVTLogger.INSTANCE.logError(closeEx);
            }
          }
        }
      }
    }
    
    //*** Output ***
    addSeparator();
    addLongMetric("Nof Macros", macroCounter);
    // Call and expansion metrics appear only with the preference on, and the largest-expansion
    // pair appears only if some macro was expanded.
    if(preferences.isCollectMacroExpansionInfo()) {
      addLongMetric("Nof Macro Calls", macroCallCount);
      addLongMetric("Nof Expanded Macro Lines", expandedMacroLineCount);
      if (largestMacro != null) {
        addLongMetric("Max Macro Expansion", largestMacroLineCount);
        addStringMetric("Max Macro Expansion Name", largestMacro);
      }
    }    
  }

	/**
	 * Reads the file and collects general information (lines of code, etc) about it
	 */
  @Override
  protected FileInfo analyzeFile(String filePath) {
		// Classifies each line into comments, empty lines or code, and adds trimmed character
		// counts for code. On a read failure the counts gathered so far are returned.
		FileInfo fi = new FileInfo(filePath);
		
  	BufferedReader br = null;
		try {
			// count code lines
			br = new BufferedReader(new FileReader(filePath));
			
			// Tracks whether a block comment opened on an earlier line is still open.
			boolean pureComment = false;
			for(String line = null, trimmedLine = null; (line = br.readLine()) != null; ) {
				fi.lineCount++;
				trimmedLine = line.trim();
				
				if(trimmedLine.startsWith("/*"))
  				pureComment = true;
  			boolean commentLine = pureComment;
  			if(trimmedLine.contains("*/"))
  				pureComment = false;
  			
  			// A line starting with "//" counts as a comment whatever the block state.
  			if(trimmedLine.startsWith("//")) {
    			fi.commentLines++;
    			continue;
    		}
  			// Blank lines count as empty even inside an open block comment.
  			if(trimmedLine.length() == 0) {
  				fi.emptyLines++;
  			}
  			else
  			{
  			  if(commentLine) {
  			    fi.commentLines++;
  	        continue;
  			  } else {
  			    fi.codeLines++;
              // Characters are counted after trimming, so indentation and trailing whitespace
              // never add to codeChars.
              fi.codeChars += trimmedLine.length();
  			  }
  			}
			}
			
		} catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
		}
		finally {
  		if(br != null) {
  			try {
  				br.close();
  			} catch (IOException e) {
          DVTLogger.INSTANCE.logError(e);
  			}
  		}
		}
		return fi;
	}
	
	/**
	 * Build information about the given class.
	 */
	private VlogInfo buildClassInfo(RfClass rfClass) {
		// Builds one class's parent depth, child count, member counts and line size, and merges
		// its methods into the shared function and task aggregates.
		VlogInfo vlogClassInfo = new VlogInfo(rfClass.getName());
		
		// collect basic info (methods, extends, etc.)
    RfClass classExt = rfClass;
		// Walks up the parent chain until it reaches null or a predefined class. For A extends B
		// extends C, where C's parent is predefined, parents is 2.
		while((classExt = classExt.getParent()) != null && !classExt.isPredefined()) {
			vlogClassInfo.parents.total++;
  	}
		Collection<RfClass> rfChildren = rfClass.getChildren();
		// Child count is the direct children returned by getChildren, and null gives 0.
		vlogClassInfo.children.total = (rfChildren == null) ? 0 : rfChildren.size();
		
    // Get type-members by type
		List<RfField> fields = rfClass.getFields();
    if(fields != null) {
      for(RfField field : fields) {
        if(!field.isPredefined()) {
          if(field.isEvent()) {
          	vlogClassInfo.events.total++;
          } else if(field.isField()) {
          	vlogClassInfo.fields.total++;
          }
        }
      }
    }
    // Each method is counted on the class and is also merged into taskStats or functionStats, and
    // into their shallow aggregates when shallow.
    Collection<RfFunction> allLocalFunctions = rfClass.getLocalMembers(RfFunction.class);
    if(allLocalFunctions != null) {
      for(RfFunction fct : allLocalFunctions) {
        if(!fct.isPredefined()) {
          if(fct.isTask()) {
          	vlogClassInfo.tasks.total++;
          	VlogInfo vlogTaskInfo = buildFunctionInfo(fct);
            if (fct.isShallowCompiled() || fct.isIncrementalShallowCompiled()) {
            	vlogClassInfo.shallowTasks.total++;
            	shallowTaskStats.add(vlogTaskInfo);
            }
            taskStats.add(vlogTaskInfo);
          } else {
          	vlogClassInfo.functions.total++;
          	VlogInfo vlogFunctionInfo = buildFunctionInfo(fct);
            if (fct.isShallowCompiled() || fct.isIncrementalShallowCompiled()) {
            	vlogClassInfo.shallowFunctions.total++;
            	shallowFunctionStats.add(vlogFunctionInfo);
            }
            functionStats.add(vlogFunctionInfo);
          }
        }
      }
    }
    List<RfField> events = rfClass.getEvents();
    // The events total is set from getEvents, replacing the count made in the field loop above.
    vlogClassInfo.events.total = (events == null) ? 0 : events.size();
		
    // collect size
		RfDefElement decl = rfClass.getDeclaration();
		if(decl != null) {
			vlogClassInfo.size.total = (decl.getEndLine() - decl.getStartLine()) + 1;
		}
   
    return vlogClassInfo;
	}
	
	/**
	 * Build information about a generic module-like element (module, interface or program)
	 */
	private VlogInfo buildElementInfo(RfNamedElement rfElement) {
		// Shared builder for modules, programs and interfaces. It mirrors buildClassInfo but has
		// no parent or child depth and adds a port count.
		VlogInfo vlogElementInfo = new VlogInfo(rfElement.getName());
		
    // Get type-members by type
		List<RfField> fields = rfElement.getFields();
    if(fields != null) {
      for(RfField field : fields) {
        // Ports are left out here, so they appear only in the ports metric and not among fields.
        if(!field.isPredefined() && !(field instanceof RfPort)){
          if(field.isEvent()) {
            vlogElementInfo.events.total++;
          } else if(field.isField()) {
            vlogElementInfo.fields.total++;
          }
        }
      }
    }
    // As in buildClassInfo, these functions also feed the shared function and task aggregates.
    Collection<RfFunction> localFcts = rfElement.getLocalMembers(RfFunction.class);
    if(localFcts != null) {
      for(RfFunction localFct : localFcts) {
        if(!localFct.isPredefined()) {
          if(localFct.isTask()) {
            vlogElementInfo.tasks.total++;
            VlogInfo vlogTaskInfo = buildFunctionInfo(localFct);
            if ((localFct.isShallowCompiled() || localFct.isIncrementalShallowCompiled())) {
              vlogElementInfo.shallowTasks.total++;
              shallowTaskStats.add(vlogTaskInfo);
            }
            taskStats.add(vlogTaskInfo);
          } else {
            vlogElementInfo.functions.total++;
            VlogInfo vlogFunctionInfo = buildFunctionInfo(localFct);
            if ((localFct.isShallowCompiled() || localFct.isIncrementalShallowCompiled())) {
              vlogElementInfo.shallowFunctions.total++;
              shallowFunctionStats.add(vlogFunctionInfo);
            }
            functionStats.add(vlogFunctionInfo);
          }
        }
      }
    }
    List<RfField> events = rfElement.getEvents();
    // As in buildClassInfo, getEvents sets the final events total.
    vlogElementInfo.events.total = (events == null) ? 0 : events.size();
		
    // collect size
    RfDefElement decl = rfElement.getDeclaration();
    if(decl != null) {
    	vlogElementInfo.size.total = (decl.getEndLine() - decl.getStartLine()) + 1;
    }
   
    // ports.total stays at its initial value when the list is null.
    List<RfPort> ports = rfElement.getPortsWithPrefix("", 2);
    if (ports != null) {
    	vlogElementInfo.ports.total = ports.size();
    }
    return vlogElementInfo;
	}
	
	/**
	 * Build information about the given function/task.
	 */
	private VlogInfo buildFunctionInfo(RfFunction rfFunct) {
		// The name is qualified by the enclosing scope, as in scope.name.
		VlogInfo vlogFunctInfo = new VlogInfo(rfFunct.getEnclosingScope().getName() + "." + rfFunct.getName());
		
		// Size sums every declaration. Two declarations spanning 5 to 5 and 40 to 49 give 1 + 10 =
		// 11.
		Collection<? extends IRfDefElement> defElems = rfFunct.getDeclarations();
		if(defElems != null) {
      for(IRfDefElement defElem : defElems) {
        int size = (defElem.getEndLine() - defElem.getStartLine()) + 1;
        vlogFunctInfo.size.total += size;
      }
		}
				
		return vlogFunctInfo;
	}

  /**
   * Returns true to exclude an object. Macros are checked by their file's path, named elements by
   * the paths of their declarations, and strings as a path. Any other type is never excluded.
   */
  @Override
  protected boolean accept(Object unparsedObject) {
      if(unparsedObject instanceof VlogMacroInfo) {
          // Only the defining file of the macro is checked against the excluded paths.
          String filePath = ((VlogMacroInfo)unparsedObject).getFileInstance().getParserPath().path;
          if(preferences.containsPath(filePath)) {
            return true;
          }
      } else if(unparsedObject instanceof RfNamedElement) {
          // excluded if any declaration lies in an excluded file
          Collection<? extends IRfDefElement> defElems = ((RfNamedElement)unparsedObject).getDeclarations();
          // An element with no declarations is never excluded.
          if((defElems != null) && !defElems.isEmpty()) {
              for(IRfDefElement defElem : defElems) {
                  // Each declaration is cast to RfDefElement to reach its defining file.
                  if(preferences.containsPath(((RfDefElement)defElem).getDefFile().getParserPath().path)) {
                      return true;
                  }
              }
          }
      } else if(unparsedObject instanceof String) {
          // Used by collectMacroStatistics to skip whole files before reading them.
          return preferences.containsPath((String)unparsedObject);
      }
      return false;
  }

	/**
	 * Returns an identifier string rather than display text; the heading text comes from
	 * getHeading.
	 */
	@Override
  public String getTitle() {
    return "ro.evvono.vlogdt.VlogNature";
  }

  @Override
  protected String getHeading() {
   return "SystemVerilog statistics";
  }

  @Override
  protected IRfSingleLangProject getLangProject(IProject project) {
	  return RfManager.getInstance().getVlogProject(project);
  }
  
  @Override
  protected List<ParserPath> getParserPaths(IRfSingleLangProject rfProject) {
    // Starts from the top file instance's includes and flattens them, so nested includes are
    // reached too.
    List<VlogFileInstance> includes = ((RfProject)rfProject).getPreprocessingTable().getTopFileInstance().getIncludedInstances();
    List<VlogFileInstance> flattenedIncludes = VlogBuilderUtils.flattenIncludedInstances(includes);
    // distinct keeps one entry per equal ParserPath, so a file included more than once is scanned
    // once for macro calls.
    return flattenedIncludes.stream()
      .map(fileInstance -> fileInstance.getParserPath())
      .distinct()
      .collect(Collectors.toList());
  }
  
  /**
   * Per-element record with ten RelevantInfo metrics, all keyed by the element name. The same type
   * also serves as an aggregate through add.
   */
  static public class VlogInfo extends Info {
    public RelevantInfo parents;
    public RelevantInfo children;
    public RelevantInfo size;
    public RelevantInfo fields;
    public RelevantInfo functions;
    public RelevantInfo shallowFunctions;
    public RelevantInfo tasks;
    public RelevantInfo shallowTasks;
    public RelevantInfo events;
    public RelevantInfo ports;
    
    /**
     * Aggregate subclasses pass "N/A", because they stand for a whole category and not a single
     * element.
     */
    protected VlogInfo(String name) {
      parents = new RelevantInfo(name);
      children = new RelevantInfo(name);
      size = new RelevantInfo(name);
      fields = new RelevantInfo(name);
      functions = new RelevantInfo(name);
      shallowFunctions = new RelevantInfo(name);
      tasks = new RelevantInfo(name);
      shallowTasks = new RelevantInfo(name);
      events = new RelevantInfo(name);
      ports = new RelevantInfo(name);
    }
    
    /**
     * Merging into an aggregate counts one more element and adds each metric. Which totals or
     * extremes RelevantInfo.update keeps is decided by RelevantInfo.
     */
    public void add(VlogInfo other) {
      this.count++;
      parents.update(other.parents);
      children.update(other.children);
      size.update(other.size);
      fields.update(other.fields);
      functions.update(other.functions);
      shallowFunctions.update(other.shallowFunctions);
      tasks.update(other.tasks);
      shallowTasks.update(other.shallowTasks);
      events.update(other.events);
      ports.update(other.ports);
    }
  }
  
  
  /**
   * Reports class metrics, including parents and children but without ports.
   */
  private static class VlogClassInfo extends VlogInfo {
    
    public VlogClassInfo() {
      // count starts at the base Info default and grows by one with each add.
      super("N/A");
    }
    
    @Override
    public List<Metric> getMetrics(){
      List<Metric> metrics = new ArrayList<Metric>();   
      metrics.addAll(getRelevantMetrics("Nof Class Parents", parents));
      metrics.addAll(getRelevantMetrics("Nof Class Children", children));
      metrics.addAll(getRelevantMetrics("Class Size (lines)", size));
      metrics.addAll(getRelevantMetrics("Nof Class Functions", functions));
      metrics.addAll(getRelevantMetrics("Nof Class Shallow Functions", shallowFunctions));
      metrics.addAll(getRelevantMetrics("Nof Class Tasks", tasks));
      metrics.addAll(getRelevantMetrics("Nof Class Shallow Tasks", shallowTasks));
      metrics.addAll(getRelevantMetrics("Nof Class Fields", fields));
      metrics.addAll(getRelevantMetrics("Nof Class Events", events));
      return metrics;
    }
  }
  
  /**
   * Module, program and interface reporting all use the same eight metrics and leave out parents
   * and children.
   */
  private static class VlogModuleInfo extends VlogInfo {
    
    public VlogModuleInfo() {
      super("N/A");
    }
    
    @Override
    public List<Metric> getMetrics(){
      List<Metric> metrics = new ArrayList<Metric>();
      metrics.addAll(getRelevantMetrics("Module Size (lines)", size));
      metrics.addAll(getRelevantMetrics("Nof Module Functions", functions));
      metrics.addAll(getRelevantMetrics("Nof Module Shallow Functions", shallowFunctions));
      metrics.addAll(getRelevantMetrics("Nof Module Tasks", tasks));
      metrics.addAll(getRelevantMetrics("Nof Module Shallow Tasks", shallowTasks));
      metrics.addAll(getRelevantMetrics("Nof Module Ports", ports));
      metrics.addAll(getRelevantMetrics("Nof Module Fields", fields));
      metrics.addAll(getRelevantMetrics("Nof Module Events", events));
      return metrics;
    }
  }
  
  private static class VlogProgramInfo extends VlogInfo {
    
    public VlogProgramInfo() {
      super("N/A");
    }
    
    @Override
    public List<Metric> getMetrics(){
      List<Metric> metrics = new ArrayList<Metric>();
      metrics.addAll(getRelevantMetrics("Program Size (lines)", size));
      metrics.addAll(getRelevantMetrics("Nof Program Functions", functions));
      metrics.addAll(getRelevantMetrics("Nof Program Shallow Functions", shallowFunctions));
      metrics.addAll(getRelevantMetrics("Nof Program Tasks", tasks));
      metrics.addAll(getRelevantMetrics("Nof Program Shallow Tasks", shallowTasks));
      metrics.addAll(getRelevantMetrics("Nof Program Ports", ports));
      metrics.addAll(getRelevantMetrics("Nof Program Fields", fields));
      metrics.addAll(getRelevantMetrics("Nof Program Events", events));
      return metrics;
    }
  }
  
  private static class VlogInterfaceInfo extends VlogInfo {

    public VlogInterfaceInfo() {
      super("N/A");
    }
    
    @Override
    public List<Metric> getMetrics(){
      List<Metric> metrics = new ArrayList<Metric>();
      metrics.addAll(getRelevantMetrics("Interface Size (lines)", size));
      metrics.addAll(getRelevantMetrics("Nof Interface Functions", functions));
      metrics.addAll(getRelevantMetrics("Nof Interface Shallow Functions", shallowFunctions));
      metrics.addAll(getRelevantMetrics("Nof Interface Tasks", tasks));
      metrics.addAll(getRelevantMetrics("Nof Interface Shallow Tasks", shallowTasks));
      metrics.addAll(getRelevantMetrics("Nof Interface Ports", ports));
      metrics.addAll(getRelevantMetrics("Nof Interface Fields", fields));
      metrics.addAll(getRelevantMetrics("Nof Interface Events", events));
      return metrics;
    }
  }
  
  /**
   * Function and task aggregates report only size, since buildFunctionInfo fills no other metric.
   */
  private static class VlogFunctionInfo extends VlogInfo {

    public VlogFunctionInfo() {
      super("N/A");
    }
    
    @Override
    public List<Metric> getMetrics(){
      List<Metric> metrics = new ArrayList<Metric>();
      metrics.addAll(getRelevantMetrics("Function Size (lines)", size));
      return metrics;
    }
  }
  
  private static class VlogTaskInfo extends VlogInfo {

    public VlogTaskInfo() {
      super("N/A");
    }
    
    @Override
    public List<Metric> getMetrics(){
      List<Metric> metrics = new ArrayList<Metric>();
      metrics.addAll(getRelevantMetrics("Task Size (lines)", size));
      return metrics;
    }
  }
}
