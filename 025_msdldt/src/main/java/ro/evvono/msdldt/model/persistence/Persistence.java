/*
 * Adapts the shared persistence base to this language by naming its three storage files and the
 * identifier indexer class it uses. The fast serialization hooks do nothing: writing emits nothing
 * and reading yields null. Object reads and writes go through wrappers that call the inherited
 * threadYield before using the stream. During reads, class resolution is limited to class names
 * containing the package prefix.
 */
package ro.evvono.msdldt.model.persistence;

import java.io.IOException;
import java.io.ObjectStreamClass;
import java.io.PrintStream;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.persistence.RestoreOutdatedException;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.msdldt.model.indexer.IdentifierIndexer;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfNamedElementVisitor2Adapter;
import ro.evvono.msdldt.model.reflection.RfProject;

public class Persistence extends PersistenceBase{

  private static final transient String RFDM_FILE = "pss_rfdm";
  private static final transient String RFDM_FILE_COMP_FILES = "pss_rfdm_comp_files";
  private static final transient String DIRTY_FILE = "pss_dirty";

  public Persistence(IProject dvtProject){
    super(dvtProject);
}

  protected String getDirtyFileName(){
    return DIRTY_FILE;
  }

  protected String getCompiledFilesFileName(){
    return RFDM_FILE_COMP_FILES;
  }

  protected String getRfProjectFileName(){
    return RFDM_FILE;
  }

  protected Class<? extends AbstractIdentifierIndexer> getIdentifierIndexerClass(){
    return IdentifierIndexer.class;
  }

  @Override
  protected RfProject fastDeSerialize(PersistenceInputStream restoreStream) throws ClassNotFoundException, IOException, RestoreOutdatedException{
    return null;
  }

  protected void fastSerialize(IRfSingleLangProject project, PersistenceOutputStream saveStream) throws Exception{
    // leave it empty
  }

  /**
   * Prints a section title once when built, then the element path of each element visited; both
   * visit hooks return true, so traversal goes on through the whole tree.
   */
  protected static class NamedElemntsTreePrinter extends RfNamedElementVisitor2Adapter{

    private PrintStream out;

    public NamedElemntsTreePrinter(String section, PrintStream out){
      this.out = out;
      out.println(section);
    }

    @Override
    public boolean preVisit(RfNamedElement namedElement) throws Exception{
      out.println(RfElementPath.path(namedElement).toNiceString());
      return true;
    }

    @Override
    public boolean postVisit(RfNamedElement namedElement) throws Exception{
      return true;
    }
  }

  public void writeObjectWrapper(PersistenceOutputStream s, Object o) throws IOException{
    // Writes pass 100 to threadYield and reads pass 300; the stream call always follows the yield.
    threadYield(100);
    s.writeObject(o);
  }

  public Object readObjectWrapper(PersistenceInputStream s) throws IOException, ClassNotFoundException{
    threadYield(300);
    return s.readObject();
  }

  /**
   * Resolves only classes from the MSDL packages; returns null for any other class.
   */

  protected Class<?> resolveClass(ObjectStreamClass desc){
    try{
      String className = desc.getName();
      // This is a substring test: the name matches if the prefix appears anywhere in it, not only
      // at the start.
      if(className.indexOf("ro.evvono.msdldt.") == -1){
        return null;
      }
      return Class.forName(desc.getName());
    } catch(ClassNotFoundException ex){
      return null;
    }
  }
}
