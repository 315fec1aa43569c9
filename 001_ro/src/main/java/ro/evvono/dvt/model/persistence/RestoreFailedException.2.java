package ro.evvono.dvt.model.persistence;

/**
 * An exception thrown if a fatal error occurred during restore process.
 */
public class RestoreFailedException extends RuntimeException{

	private static final long serialVersionUID = 1L;
	  
	String reasonMessage;
	
	public RestoreFailedException(){
		
	}
	
    public RestoreFailedException(String msg) {
       reasonMessage = msg; 
    }
    
    public String getReasonMessage(){
    	return reasonMessage;
    }
    
    /**
     * True only when a reason was given, so the no-argument form stays silent on the console.
     */
    public boolean isPrintToConsole(){
    	if(reasonMessage != null){
    		return true;
    	}
    	else{
    		return false;
    	}
    }
}
