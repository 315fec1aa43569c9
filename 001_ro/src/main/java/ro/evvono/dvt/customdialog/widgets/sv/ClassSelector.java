/*
 * Lists Verilog classes of the current project for selection, either every class or only the
 * descendants of one named class. Any failure along the way (no project, wrong nature, no model,
 * unknown class, nothing found) yields a single entry carrying a message, so callers always get
 * something to show. Labels include or drop parameter text depending on withParams, and
 * skipVirtual filters virtual classes while descendants are collected.
 */
package ro.evvono.dvt.customdialog.widgets.sv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.customdialog.widgets.BaseSelector;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.views.TypesViewLabelProvider;

public class ClassSelector extends BaseSelector {
  /**
   * Fixed placeholder entries that need no project.
   */
  protected RfTreeElementWrapper[] getSampleElements() {
    return new RfTreeElementWrapper[] { new RfTreeElementWrapper( "Class_A" ), new RfTreeElementWrapper( "Class_B" ),
        new RfTreeElementWrapper( "Class_C" ) };
  }

  /**
   * Builds a new provider on each call; the choice follows withParams as it is at call time.
   */
  public TypesViewLabelProvider createLabelProvider() {
    if ( isWithParams() )
      return new TypesViewLabelProvider();

    return new NoParamsViewLabelProvider();
  }

  @Override
  public Object[] getItems() {
    IProject iproj = getProject();
    if ( iproj == null )
      return errorItems( "Unable to infer project from current selection" );

    if ( DVTNature.checkNature( iproj, "ro.evvono.vlogdt.VlogNature" ) == false )
      return errorItems( "Project '" + iproj.getName() + "' does not have the Verilog nature!" );

    RfProject proj = RfManager.getInstance().getVlogProject( iproj );
    if ( proj == null )
      return errorItems( "Project '" + iproj.getName() + "' is not properly configured!" );

    List< RfNamedElement > rfElems = null;
    // With a class name set, only its descendants are listed, never the class itself; without one,
    // every class in the project is listed.
    if ( className != null ) {
      RfNamedElement rfElem = proj.getClass( className, false );
      // A name that resolves to a non-class element is reported the same way as a missing name.
      if ( rfElem == null || rfElem instanceof RfClass == false )
        return errorItems( "No class called " + getClassName() + " in project '" + iproj.getName() + "'" );
      rfElems = new ArrayList< RfNamedElement >();
      collectClasses( rfElems, (RfClass) rfElem );
    } else {
      rfElems = Arrays.asList( proj.getAllClasses() );
    }

    List< RfTreeElementWrapper > wrapped = new ArrayList< RfTreeElementWrapper >();

    // An empty result becomes a message entry rather than an empty array.
    if ( rfElems.isEmpty() )
      return errorItems( "No children for class called " + getClassName() + " in project '" + iproj.getName() + "'" );

    for ( RfNamedElement rf0 : rfElems )
      wrapped.add( new RfTreeElementWrapper( rf0 ) );

    return wrapped.toArray();
  }

  /**
   * Adds all direct children before descending, then recurses into each child in turn; for A with
   * children B and C, and B with child D, this yields B, C, D.
   */
  private void collectClasses(List< RfNamedElement > classesSink, RfClass clas) {
    Collection< RfClass > children = clas.getChildren();
    if ( children == null )
      return;

    for ( RfClass child : children ) {
      // A skipped virtual child is still recursed into, so its non-virtual descendants are listed.
      if ( skipVirtual && child.isVirtual() )
        continue;
      classesSink.add( child );
    }

    for ( RfClass child : children )
      collectClasses( classesSink, child );
  }

  /**
   * The message is wrapped like a class entry so it can appear as the only row.
   */
  private RfTreeElementWrapper[] errorItems(String message) {
    RfTreeElementWrapper wrapper = new RfTreeElementWrapper( message );
    return new RfTreeElementWrapper[] { wrapper };
  }

  public ClassSelector(Composite parent, int style) {
    super( parent, style );
  }

  /** class to print */
  private String className;

  /** only show non-virtual classes */
  private boolean skipVirtual;

  private boolean withParams;

  public void setClassName(String className) {
    this.className = className;
  }

  public String getClassName() {
    return className;
  }

  public void setSkipVirtual(boolean omitVirtual) {
    this.skipVirtual = omitVirtual;
  }

  public boolean isSkipVirtual() {
    return skipVirtual;
  }

  public void setWithParams(boolean withParams) {
    this.withParams = withParams;
  }

  public boolean isWithParams() {
    return withParams;
  }

  @Override
  public ILabelProvider getLabelProvider() {
    return createLabelProvider();
  }

  @Override
  protected Object[] getSampleItems() {
    return getSampleElements();
  }

  /**
   * Cuts each label at its first '#', so "cls#(int)" shows as "cls"; labels without '#' are
   * unchanged.
   */
  static class NoParamsViewLabelProvider extends TypesViewLabelProvider {
    @Override
    public String getText(Object element) {
      String text = super.getText( element );
      int paramsBeg = text.indexOf( '#' );
      if ( paramsBeg < 0 )
        return text;
      return text.substring( 0, paramsBeg );
    }
  }
}
