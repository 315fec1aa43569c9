/*
 * Adapts a VHDL architecture from the reflection model for template-based documentation: it lists
 * local types, records, signals, functions, procedures, components and processes as wrapper
 * objects, each passed through the VHDL language contributor's shouldFilter check. The constructor
 * captures the architecture and the model's elaborated instances once, and getInstances rebuilds a
 * parent-to-children instance map from that list and the elaboration memory. The diagram methods
 * check model options, render content, create the target folder and write through
 * FreeMarkerFileGenerator. addLinks and addProcessLinks edit the caller's line lists in place.
 */
package ro.evvono.vhdldt.specador;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.fsm.convert.FSMConverter;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.templates.FreeMarkerFileGenerator;
import ro.evvono.dvt.specador.templates.IAlwaysBlockWrapper;
import ro.evvono.dvt.specador.templates.IArchitectureWrapper;
import ro.evvono.dvt.specador.templates.IComponentWrapper;
import ro.evvono.dvt.specador.templates.IDesignInstanceWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.wizards.specador.SpecadorManager;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorSVGDiagramFactory;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfKind;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfRecordType;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public class ArchitectureWrapper extends Wrapper implements IArchitectureWrapper {
  /**
   * The wrapped architecture; every list and diagram method reads from it.
   */
  RfArchitecture architecture;
  List<ELInstance> instances = new LinkedList<>();
  
  public ArchitectureWrapper(SpecadorModel model, RfArchitecture architecture) {
    super(model, architecture);
    this.architecture = architecture;
    // Replaces the empty list set on the field with the model's instances for this architecture;
    // getInstances walks this list and getInstancesFromMemory returns it.
    this.instances = model.getInstances(architecture);
  }
  
  @Override
  public String getKind() {
    return RfKind.of(architecture).getName();
  }

  @Override
  public List<IFreeMarkerWrapper> getTypes() {
    List<RfType> types =  architecture.getLocalMembers(RfType.class);
    if (types == null || types.isEmpty()) {
      // Collections.emptyList is immutable, so callers must not add to this result; the same holds
      // for the other empty-case returns in this class.
      return Collections.emptyList();
    }
    
    return types
        .stream()
        .filter(t -> {
          return !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(t);
          })
        .map(t -> new MemberWrapper(super.getModel(), t))
        .collect(Collectors.toList());
  }

  @Override
  public List<IFreeMarkerWrapper> getRecords() {
    List<RfRecordType> records =  architecture.getLocalMembers(RfRecordType.class);
    if (records == null || records.isEmpty()) {
      return Collections.emptyList();
    }
    
    return records
        .stream()
        .filter(t -> {
          return !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(t);
          })
        .map(t -> new RecordWrapper(super.getModel(), t))
        .collect(Collectors.toList());
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<IFreeMarkerWrapper> getSignals() {
    List<RfVariable> variables = architecture.getLocalMembers(RfVariable.class);
    if (variables == null || variables.isEmpty()) {
      return Collections.emptyList();
    }
    // Only variables flagged as signals are listed; other local variables are left out.
    return variables.stream().filter(v -> v.isSignal() && !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(v))
        .map(v -> new VariableWrapper(getModel(), v)).collect(Collectors.toList());
  }

  @Override
  public List<IFreeMarkerWrapper> getFunctions() {
    // Functions and procedures come from the same lookup with an empty prefix; this method keeps
    // entries where isFunction holds and getProcedures those where isTask holds, both wrapped in
    // FunctionWrapper.
    List<RfFunction> functions =  architecture.getFunctionsWithPrefix("", 2, true);
    if (functions == null || functions.isEmpty()) {
      return Collections.emptyList();
    }
    
    return functions
        .stream()
        .filter(f -> {
          return f.isFunction() && !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(f);
          })
        .map(t -> new FunctionWrapper(super.getModel(), t))
        .collect(Collectors.toList());
  }
  
  @Override
  public List<IFreeMarkerWrapper> getProcedures() {
    List<RfFunction> procedures =  architecture.getFunctionsWithPrefix("", 2, true);
    if (procedures == null || procedures.isEmpty()) {
      return Collections.emptyList();
    }
    
    return procedures
        .stream()
        .filter(p -> {
          return p.isTask() && !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(p);
        })
        .map(t -> new FunctionWrapper(super.getModel(), t))
        .collect(Collectors.toList());
  }
  
  @Override
  public List<IComponentWrapper> getComponents() {
    List<RfComponent> components = this.architecture.getComponentsWithPrefix("", 2, true);
    if (components == null || components.isEmpty()) {
      return Collections.emptyList();
    }
    
    return components
        .stream()
        .filter(c -> {
          return !LanguageContributor.get(LanguageKind.VHDL).shouldFilter(c);
          })
        .map(c -> new ComponentWrapper(super.getModel(), c))
        .collect(Collectors.toList());
  }
  
  @Override
  public List<IAlwaysBlockWrapper> getProcesses() {
    Collection<RfProcess> processes = this.architecture.getAllLocalProcesses();
    if (processes == null || processes.isEmpty()) {
      return Collections.emptyList();
    }
    List<IAlwaysBlockWrapper> alwaysBlocks = new LinkedList<>();
    // The whole architecture is converted to FSM nodes once per call, before any process is
    // checked, and each call to this method repeats that conversion; every kept process then asks
    // the contributor of its own language for its FSM models from this shared map.
    Map nodes = FSMConverter.convertDesign(architecture, 4, 200, new NullProgressMonitor());
    for (RfProcess p : processes) {
      // Unnamed processes are skipped unless the model exports unnamed always blocks.
      if (p.isAnonymous() && !getModel().isExportUnnamedAlwaysBlocks()) {
        continue;
      }
      List fsmModelList = LanguageContributor.get(p.getLanguageKind())
          .getFSMModelForBlock(p, nodes);
      // && binds tighter than ||, so a process is kept when it is named and has a non-empty
      // comment, or when it has any FSM model; an anonymous process with a comment but no FSM is
      // dropped, while a named one without a comment but with an FSM is kept.
      if (!p.isAnonymous() && !p.getComment().isEmpty() || !fsmModelList.isEmpty()) {
        alwaysBlocks.add(new ProcessWrapper(super.getModel(), p, fsmModelList));
      }
    }
    return alwaysBlocks;
  }
  
  @Override
  public String getEntityName() {
    return this.architecture.getEntityName();
  }

  @Override
  public String getEntityID() {
    RfEntity entity = this.architecture.getEntity();
    // Without an entity the link is the empty string, not null.
    if (entity == null) {
      return "";
    } else {
      return SpecadorVhdlLinkResolver.getInstance().getElementLink(entity);
    }
  }
  
  @Override
  public void generateFSMDiagrams(File librarySubFolder, IProgressMonitor monitor) {
    long start = System.nanoTime();
    // Rendering uses its own NullProgressMonitor, so the caller's monitor sees no progress during
    // this step; the map goes from diagram name to a pair whose key holds the content written
    // below.
    Map<String, DVTPair<String, String>> diagrams = SpecadorSVGDiagramFactory.renderFsmDiagrams(architecture, "", new NullProgressMonitor(), getModel());
    if (!this.getModel().isExportUnnamedAlwaysBlocks()) {
      //remove the diagrams that have not been generated in the named always block / process
      List<String> fsmDiagrams = 
      getProcesses()
      .stream()
      .filter(p -> p.containsFSMDiagrams())
      .flatMap(p -> p.getFSMDiagrams().stream()) //list of diagrams from each process
      .collect(Collectors.toList());
      
      // Diagram names produced by no kept process are removed; since getProcesses already skips
      // unnamed processes in this branch, only diagrams of named processes remain.
      diagrams.keySet().removeIf(fName -> !fsmDiagrams.contains(fName));
    }
    
    // Returning here, before mkdirs, avoids creating an empty folder and keeps the average below
    // from dividing by zero.
    if (diagrams.isEmpty()) {
      return; //no FSM diagrams
    }
    librarySubFolder.mkdirs();
    //average duration per diagram
    long elapsed = (System.nanoTime() - start) / diagrams.entrySet().size();
    for (var entry : diagrams.entrySet()) {
      String fileName = entry.getKey();
      String content = entry.getValue().getKey();
      // The output name depends only on the entity name and the diagram key, not on the
      // architecture name.
      File file = new File(librarySubFolder, SpecadorConstants.getMessage(SpecadorConstants.fsmDiagramFileName,
          architecture.getEntityName(),
          fileName));
      monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage, 
          SpecadorProgressMonitor.SpecadorLanguageKind.VHDL.getName(),
          file.getName()));
      if (monitor instanceof SpecadorProgressMonitor) {
        ((SpecadorProgressMonitor) monitor).overwriteDuration(elapsed);
      }
      FreeMarkerFileGenerator.writeFileContent(getModel(), file, content, monitor, 0);
    }
  }

  @Override
  public Map<String, List<IDesignInstanceWrapper>> getInstances(List<IRfDesignElement> roots) {
    //get memory
    RfMixedLangManager manager = RfMixedLangManager.getInstance();
    ELManager elManager = manager.getELManager(getModel().getProject());
    // Without an elaboration manager for the project there is no memory to read, so an immutable
    // empty map is returned.
    if (elManager == null) {
      return Collections.emptyMap();
    }

    // LinkedHashMap keeps keys in the order they are first added.
    Map<String, List<IDesignInstanceWrapper>> instances = new LinkedHashMap<>();
    IELMemory mem = elManager.getMemory();
    for (ELInstance i : this.instances) {
      // The path text is split on literal dots; split takes a regex, and an unescaped dot would
      // match any character.
      String[] parts = i.getPath().toString().split("\\.");
      ElementPath path = ElementPath.EMPTY_PATH;
      for (String part : parts) {
        // The "$root" segment is skipped, so prefixes start at the first real segment: for
        // "$root.top.u1" they are "top" then "top.u1".
        if (part != null && !"$root".equals(part)) {
          path = ElementPath.join(path, part);
          // A copy of path is kept because the lambdas below need an effectively final variable,
          // and path is reassigned on each segment.
          ElementPath currentPath = path;
          IRfNamedElement item = mem.getElement(path, false);
          if (item instanceof IRfDesignElement) {
            //get the one above that - has to be design element
            IRfNamedElement parent = mem.getElement(path.removeLastSegment(), false);
            if (parent instanceof IRfDesignElement) {
              if (roots.contains(parent)) {
                // The "top" list is made on the first match and kept after; a root already listed
                // at this instance name is not listed again.
                instances.putIfAbsent("top", new LinkedList<>());
                if (instances.get("top").stream()
                    .noneMatch(w -> w.getNamedElement() == parent && w.getInstanceName().equals(currentPath.getName()))) {
                  instances.get("top").add(LanguageContributor.get(parent.getLanguageKind())
                      .getInstance((IRfDesignElement) parent, path, path.getName()));
                }
              }
              // Each parent gets its own list keyed by its element link, created on first use.
              if (!instances.containsKey(SpecadorVhdlLinkResolver.getInstance().getElementLink(parent))) {
                instances.put(SpecadorVhdlLinkResolver.getInstance().getElementLink(parent), new LinkedList<>());
              }
              // A child is added when it is not a block or no entry with its name is listed yet
              // under the parent, and in either case only when no listed entry has the same
              // instance name as the last path segment; this stops a child reached through shared
              // prefixes, such as "top.u1" from "top.u1.a" and "top.u1.b", from being added twice.
              if ((!DesignUtils.isBlock(item) || 
                  !instances
                  .get(SpecadorVhdlLinkResolver.getInstance().getElementLink(parent))
                  .stream()
                  .anyMatch(w -> w.getName().equals(item.getName())))
                  &&
                  (instances
                      .get(SpecadorVhdlLinkResolver.getInstance().getElementLink(parent))
                      .stream()
                      .allMatch(w -> !w.getInstanceName().equals(currentPath.lastSegment())))) {
                instances.get(SpecadorVhdlLinkResolver.getInstance().getElementLink(parent))
                .add(LanguageContributor.get(item.getLanguageKind())
                    .getInstance((IRfDesignElement) item, path, path.getName()));
              }
            }
          }
        }
      }
    }
    return instances;
  }
  
  private RfEntity getEnclosingEntity() {
    // A scope that is not an RfEntity makes the cast throw ClassCastException.
    return (RfEntity) this.architecture.getEnclosingScope();
  }

  @Override
  public boolean generateSchematicDiagram(File libraryFolder, IProgressMonitor monitor, NLFilterSet nlFilters) {
    // check if schematic diagram is enabled and if PDF is set
    if (!this.getModel().isSchematicDiagram() || getModel().isPdfFormat()) {
      return false;
    }
    
    // Returns false and writes nothing when the architecture has no sub-instances.
    if (!hasSubInstances()) {
      return false;
    }

    // The file name joins the library and architecture names under the "schematic" kind.
    File file = new File(libraryFolder, SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, 
        "schematic", getLibraryName() + "-" + getName()));
    
    monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage, 
        SpecadorProgressMonitor.SpecadorLanguageKind.VHDL.getName(),
        file.getName()));
    // The folder is created just before writing, and the method returns whatever writeFileContent
    // reports.
    String content = SpecadorSVGDiagramFactory.renderSchematicDiagram(architecture, "", true, LanguageKind.VHDL, nlFilters);
    libraryFolder.mkdirs();
    
    return FreeMarkerFileGenerator.writeFileContent(getModel(), file, content, monitor, 0);
  }
  
  @Override
  public boolean generateSubInstancesDiagram(File libraryFolder, IProgressMonitor monitor, NLFilterSet nlFilters) {
    // check if subinstances diagram is enabled and if PDF is set
    if (!this.getModel().isSubinstancesDiagram() || getModel().isPdfFormat()) {
      return false;
    }
    
    if (!hasSubInstances()) {
      return false;
    }

    // Unlike the schematic and flow files, this name carries no library prefix, only the
    // architecture name.
    File file = new File(libraryFolder, SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, 
        "subinstances", getName()));
    
    monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage, 
        SpecadorProgressMonitor.SpecadorLanguageKind.VHDL.getName(),
        file.getName()));
    String content = SpecadorSVGDiagramFactory.renderSchematicDiagramHidingGates(architecture, "", true, LanguageKind.VHDL, nlFilters);
    libraryFolder.mkdirs();
    
    return FreeMarkerFileGenerator.writeFileContent(getModel(), file, content, monitor, 0);
  }
  
  public int getNumberOfSubInstances(){ 
    
    // Counts direct instances plus those in each local generate block, with null lists and null
    // blocks counting as zero: 3 direct instances and blocks holding 2 and 0 give 5.
    int nrOfIsntances = architecture.getLocalInstances() == null ? 0 :  architecture.getLocalInstances().size();
  	
    Collection<? extends IRfBlockElement> instancesInBlocks = architecture.getLocalGenerateBlocks();
    nrOfIsntances = nrOfIsntances + (instancesInBlocks == null ? 0 :  instancesInBlocks.stream().mapToInt(g -> {return g == null || g.getLocalInstances() == null ? 0 : g.getLocalInstances().size();}).sum());
    
    return nrOfIsntances;
  }

  @Override
  public boolean generateFlowDiagram(File libraryFolder, IProgressMonitor monitor, NLFilterSet nlFilters) {
    if (!this.getModel().isFlowDiagram()) {
      return false;
    }
    
    if (!hasSubInstances()) {
      return false;
    }
    
    // The size limit applies only to PDF output: with a limit of 100, an architecture with 120
    // sub-instances gets an error logged and no file, while other formats skip this check.
    if (this.getModel().isPdfFormat() && getNumberOfSubInstances() > model.getMaxNofElaboratedInstances()) {
      SpecadorManager.INSTANCE.logError(model.getProject(), new Exception("Overflowing Flow diagram with >" + model.getMaxNofElaboratedInstances() + " sub-instances!(" + getName() + ")"));
      return false;
    }

    File file = new File(libraryFolder, SpecadorConstants.getMessage(SpecadorConstants.diagramFileName, 
        "flow", getLibraryName() + "-" + getName()));
    
    monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage, 
        SpecadorProgressMonitor.SpecadorLanguageKind.VHDL.getName(),
        file.getName()));
    String content = SpecadorSVGDiagramFactory.renderFlowDiagram(architecture, "", true, LanguageKind.VHDL, nlFilters);
    libraryFolder.mkdirs();
    
    return FreeMarkerFileGenerator.writeFileContent(getModel(), file, content, monitor, 0);
  }

  @Override
  public void addLinks(List<String> lines, List<String> preview, File file) {
    // Each getter is recomputed here, so getProcesses runs the FSM conversion again.
    addLinksToAPI(lines, preview, getFunctions(), file);
    addLinksToAPI(lines, preview, getProcedures(), file);
    addLinksToPage(lines, preview, getComponents(), file);
    
    //Special care for processes, the always blocks
    addProcessLinks(lines, preview, getProcesses(), file);
  }

  /**
   * Process links are placed by character offset: content lines are walked while summing their
   * lengths up to the line holding the offset, that line is split in two at the offset, and an
   * anchor line is inserted into previewLines at the same index.
   */
  private void addProcessLinks(List<String> content, List<String> previewLines,
      List<IAlwaysBlockWrapper> processes, File file) {
    //Special care for processes, the always blocks
    for (IFreeMarkerWrapper w : processes) {
      int sum = 0;
      int offset = w.getOffset(); 
      int index = 0;
      for (String line : content) {
        // With lines of length 10 and 20 and offset 15, the first line is passed (15 > 10, sum
        // becomes 10) and the second is split after 5 characters; an offset equal to a line's
        // length splits it at its end, and an offset beyond all lines inserts nothing for that
        // process.
        if (offset - sum > line.length()) {
          sum += line.length();
          index++;
          continue;
        }
        // Splitting keeps the total character count unchanged, so later processes' offsets still
        // land on the same text.
        content.remove(index);
        content.add(index, line.substring(0, offset - sum));
        content.add(index + 1, line.substring(offset - sum));
        // The anchor id uses indexOf, which finds the first equal wrapper in the list.
        previewLines.add(index,
            SpecadorConstants.getMessage(SpecadorConstants.linkToCodeWithAnchor,
                getDocumentationLocation(file),
                SpecadorConstants.getMessage(SpecadorConstants.elementID, w.getKind(), Integer.valueOf(processes.indexOf(w)))));
        // Breaking right after editing is required: continuing the for-each over the changed list
        // would fail with ConcurrentModificationException in standard lists such as ArrayList and
        // LinkedList.
        break;
      }
    }
  }

  /**
   * Appending the entity name puts all architectures of one entity in the same sub-folder below
   * the parent path.
   */
  @Override
  public String getFullPath() {
    //entity name as sub-folder
    return super.getFullPath() + this.getEntityName() + File.separator;
  }

  @Override
  public List<ELInstance> getInstancesFromMemory() {
    // The field's own list is returned, not a copy, so a caller's changes are also seen by
    // getInstances.
    return this.instances;
  }

  @Override
  public IRfDesignElement getDesignElement() {
    return this.architecture;
  }
}
