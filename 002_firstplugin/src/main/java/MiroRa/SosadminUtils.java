/*
 * Builds sosadmin command lines from its arguments and passes each, with the caller's environment
 * array, to one SosTestingUtils instance, returning that call's MiroRaExecRetWrap result. The two
 * setup methods load a fixed relative properties file into one Properties object and copy its
 * values onto one SosServer field, so every call returns that same object, updated in place.
 */
package MiroRa;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Wrappers around sosadmin commands.
 */
public class SosadminUtils {

    public SosadminUtils () {
        
    }
    
    public MiroRaExecRetWrap listServers ( String [] env ) {

        return utils.runCmdWithinEnv ( "sosadmin list", env );
    }

    public MiroRaExecRetWrap projects ( String serverName, String [] env ) {

        // The server name is appended after a single space without quoting.
        return utils.runCmdWithinEnv ( "sosadmin projects " + serverName, env);
    }

    public MiroRaExecRetWrap ping ( String serverName, String [] env ) {

        return utils.runCmdWithinEnv ( "sosadmin ping " + serverName, env);
    }

    public MiroRaExecRetWrap createProject ( String serverName,
                                               String prjName,
                                               String prjDbPath,
                                               String comment,
                                               ArrayList<String> admins,
                                               String [] env) {

        // Each admin name is wrapped in its own quotes with no separator, so admins a and b give
        // "a""b"; with an empty list admin stays null.
        String admin = null;
        if ( admins.size() > 0 ) {
            for ( int counter = 0; counter < admins.size(); counter++) {
                if ( counter == 0 ) {
                    admin ="\"" + admins.get(counter) + "\"";
                } else {
                    admin = admin + "\"" + admins.get(counter) + "\"";
                }
            }
        }
        // The comment and the joined admin string are each wrapped in quotes again: comment c with
        // admins a, b ends the command with "c"""a""b"".
        return utils.runCmdWithinEnv ( "sosadmin createproject " + serverName + " " + prjName + " " + prjDbPath +
                                       " "  + "\"" + comment + "\"" + "\"" + admin + "\"", env );
    }

    public MiroRaExecRetWrap startup ( String serverName, String [] env ) {

        return utils.runCmdWithinEnv ( "sosadmin startup " + serverName, env );
    }

    public MiroRaExecRetWrap shutdown ( String serverName, String [] env ) {

        return utils.runCmdWithinEnv ( "sosadmin shutdown " + serverName, env );
    }

    public SosServer setupServer () throws FileNotFoundException, IOException {
        // The path is resolved against the working directory, and keys from earlier loads stay in
        // prop because the same object is reused.
        prop.load ( new FileInputStream ( "./build.tests/tests/sosadmin/create/createServer.properties" ));

        server.setHostName( prop.getProperty( "HOST_NAME" ));
        server.setServerName( prop.getProperty( "SERVER_NAME" ));
        // A missing or non-numeric CMD_PORT or DATA_PORT makes Integer.parseInt throw
        // NumberFormatException.
        server.setCmdPort( Integer.parseInt( prop.getProperty( "CMD_PORT" )));
        server.setDataPort( Integer.parseInt( prop.getProperty( "DATA_PORT" )));
        server.setServerType( prop.getProperty( "SERVER_TYPE" ));
        server.setServerOpt( prop.getProperty( "SERVER_OPT" ));
        
        return server;
    }

    /**
     * Reads the same keys as setupServer plus the six cache keys, of which CACHE_CMD_PORT,
     * CACHE_DATA_PORT and CACHE_REVS must parse as integers.
     */
    public SosServer setupServerWithCache () throws FileNotFoundException, IOException {
        prop.load ( new FileInputStream ( "./build.tests/tests/sosadmin/create/createServer.properties" ));

        server.setHostName( prop.getProperty( "HOST_NAME" ));
        server.setServerName( prop.getProperty( "SERVER_NAME" ));
        server.setCmdPort( Integer.parseInt( prop.getProperty( "CMD_PORT" )));
        server.setDataPort( Integer.parseInt( prop.getProperty( "DATA_PORT" )));
        server.setServerType( prop.getProperty( "SERVER_TYPE" ));
        server.setServerOpt( prop.getProperty( "SERVER_OPT" ));
        server.setCacheHost( prop.getProperty(  "CACHE_HOST" ));
        server.setCacheCmdPort( Integer.parseInt( prop.getProperty( "CACHE_CMD_PORT" )));
        server.setCacheDataPort( Integer.parseInt( prop.getProperty( "CACHE_DATA_PORT" )));
        server.setCachePath( prop.getProperty( "CACHE_PATH" ));
        server.setCacheNoOfRevs( Integer.parseInt( prop.getProperty( "CACHE_REVS" )));
        server.setCacheAutoUpdateInfo( prop.getProperty( "CACHE_AUTO_UPDATE" ));
        
        return server;
    }
    
    /**
     * Shared by both setup methods, so cache values set by setupServerWithCache remain when
     * setupServer runs later.
     */
    private SosServer server = new SosServer ();
    private SosTestingUtils utils = new SosTestingUtils ();
    private Properties prop = new Properties ();
}
