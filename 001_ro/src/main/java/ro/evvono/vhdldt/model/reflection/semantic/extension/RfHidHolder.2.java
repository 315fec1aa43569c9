/*
 * Holds the semantic objects of one named VHDL element, grouped by parser path, and resolves them
 * in place against a configuration context. resolveHids walks hidObjectsMap and resolves each hid.
 * It then collapses one-item lists to their single element and drops empty entries. Builders and
 * language kind are fixed to the VHDL ones. Custom serialization hooks tie saving and loading to a
 * persistence base.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vhdldt.model.reflection.ConfigInfo;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfConfigurationRule;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

public class RfHidHolder extends HidHolder {
	/**
	 * Fixed version tag for Java serialization; changing it makes previously saved holders
	 * unreadable.
	 */
	private static final long serialVersionUID = 80L;
	
	public RfHidHolder( IRfNamedElement element ) {
		super( element );
	}
	
	/**
	 * Resolve construct hids
	 */
	public void resolveHids( ConfigInfo sti, IRfNamedElement declaredInType, boolean isFwdRefCheck ) throws BuildCancelException
	{
	    ( ( RfProject ) sti.getRfProject( "ro.evvono.vhdldt.VhdlNature" ) ).checkBuildCanceled();
	    RfProject.debugDelay();

		// Nothing is resolved when resolveHidsCheck reports false; the same call is repeated after
		// the loop with its result unused.
		if( !resolveHidsCheck() ) {
		    return;
		}

		// An explicit iterator is used so empty entries can be removed while walking the map.
		Iterator it = hidObjectsMap.entrySet().iterator();
		while( it.hasNext() ) {
			Map.Entry e = ( Map.Entry ) it.next();
			ParserPath i = ( ParserPath ) e.getKey();
			ListContainer< IHidObject > hids = ( ListContainer< IHidObject > ) e.getValue();
			// True when resolving inside a configuration or configuration rule; passed to every
			// hid of the entry.
			boolean isCnfGuided = (declaredInType instanceof RfConfigurationRule) || (declaredInType instanceof RfConfiguration);
			// A map value is either a list of hids or a single hid that is itself the container,
			// which the branch below handles.
			if( hids instanceof List )
			{
				for( IHidObject h : hids )
				{
					if( h instanceof RfHid )
					    ( ( RfHid ) h ).resolveHids( sti, false, isFwdRefCheck, declaredInType, declaredInType, null, i, isCnfGuided );
				}

				// replace List instance
				if( hids.size() == 1 )
					e.setValue( ( ListContainer ) hids.get( 0 ) );
			}
			else if( !hids.isEmpty() && hids.get( 0 ) instanceof RfHid )
			    ( ( RfHid ) hids ).resolveHids( sti, false, isFwdRefCheck, declaredInType, declaredInType, null, i, isCnfGuided );

			// Checks the original container, so an entry collapsed to one element is kept and only
			// an entry with no hids is removed.
			if( hids.isEmpty() )
				it.remove();
		}

		resolveHidsCheck();
	}

	@Override
	public IHidBuilders getHidBuilders()
	{
		return STransformer.BUILDERS;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	/**
	 *  Saves this holder; stops with a PersistenceCancelException when the persistence base is canceled.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// With a plain object stream the method returns without writing any fields.
		if( !( out instanceof PersistenceOutputStream ) )
		    return;

		PersistenceBase pb = ((PersistenceOutputStream) out).getBase();
		if( pb != null && pb.isCanceled() )
		{
			// Aborts the save as soon as the base is marked canceled.
			throw new PersistenceCancelException();
		}

		out.defaultWriteObject();
	}

	/**
	 *  Reads this holder from persistence, notifying the persistence base before and after reading.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// As with writing, a plain stream leaves the fields unread.
		if( !( in instanceof PersistenceInputStream ) ) {
		    return;
	    }

		PersistenceBase pb = ( (PersistenceInputStream ) in).getBase();
		if( pb != null )
		{
		    // The handler for the stream's mode wrapper is called before the fields are read and
		    // again after, so it sees the holder at both points.
		    pb.getModeHandler( ( ( PersistenceInputStream ) in ).getModeWrapper() ).beforeRead( this );
		}

		in.defaultReadObject();

		if( pb != null )
		{
		    pb.getModeHandler( ( ( PersistenceInputStream ) in ).getModeWrapper() ).afterRead( this );
		}
	}
}
