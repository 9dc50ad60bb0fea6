package com.quamevik.android.networking.commons;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static wrapper over android.util.Log. The default level is 0, which prints nothing.
 */
public class Logger {	
	/*******************************************
	 ** [How to use this class]
	 * All Log messages will be hidden unless the setSeverityLevel method is called.
	 * 
	 * At the start of the application, Use below snippet of code to enable logging.
	 * Logger.setSeverityLevel(1);//To display all logs (info, warnings and errors)
	 * Logger.setSeverityLevel(3);//To hide all logs and only display errors
	 *********************************************/    
	
	private static int severityLevel = 0;	
	private static int SEVERITY_LEVEL_INFO = 1;
	private static int SEVERITY_LEVEL_WARNING = 2;
	private static int SEVERITY_LEVEL_ERROR = 3;
	
	/**
	 * Values outside 1..3 reset the level to 0 and turn all output off. For example,
	 * setSeverityLevel(5) silences logging rather than keeping the old level.
	 */
	public static void setSeverityLevel(int severity){
		if((severity >= SEVERITY_LEVEL_INFO)&&(severity <= SEVERITY_LEVEL_ERROR)){
			severityLevel = severity;
		}else{
			severityLevel = 0;
		}
	}	
	
	/**
	 * Description : 
	 * Display the Log as info using Log.i utility for development purpose
	 * 
	 * @param tag - String representing identity of object from where LOG displayed
	 * @param msg - Message to be logged
	 */
	public static void i(String tag, String msg){
		// Info, verbose and debug print only at level 1. A null tag or message is
		// sent as an empty string.
		if(severityLevel == SEVERITY_LEVEL_INFO)
			Log.i((tag != null) ? tag : "", (msg != null) ? msg : "");
	}
	
	/**
	 * Description : 
	 * Display the Log as verbose using Log.v utility for development purpose
	 * 
	 * @param tag - String representing identity of object from where LOG displayed
	 * @param msg - Message to be logged
	 */
	public static void v(String tag, String msg){
		if(severityLevel == SEVERITY_LEVEL_INFO)
			Log.v((tag != null) ? tag : "", (msg != null) ? msg : "");
	}
	
	/**
	 * Description : 
	 * Display the Log as debug using Log.d utility for development purpose
	 * 
	 * @param tag - String representing identity of object from where LOG displayed
	 * @param msg - Message to be logged
	 */
	public static void d(String tag, String msg){
		if(severityLevel == SEVERITY_LEVEL_INFO)
			Log.d((tag != null) ? tag : "", (msg != null) ? msg : "");
	}
	
	/**
	 * Description : 
	 * Display the Log as error using Log.e utility for development purpose
	 * 
	 * @param tag - String representing identity of object from where LOG displayed
	 * @param e - exception whose stack trace is logged
	 */
	public static void e(String tag, Exception e){
		// Stack traces print at any level from 1 to 3. At level 0 this call does nothing.
		if(severityLevel >= SEVERITY_LEVEL_INFO){
			// e must not be null, because getStackTrace dereferences it.
			String msg = getStackTrace(e);
			Log.e((tag != null) ? tag : "", (msg != null) ? msg : "");
		}
	}
	
	/**
	 * Description : 
	 * Display the Log as warning using Log.w utility for development purpose
	 * 
	 * @param tag - String representing identity of object from where LOG displayed
	 * @param msg - Message to be logged
	 */
	public static void w(String tag, String msg){
		// Warnings print at levels 1 and 2.
		if((severityLevel >= SEVERITY_LEVEL_INFO)&&(severityLevel <= SEVERITY_LEVEL_WARNING))
			Log.w((tag != null) ? tag : "", (msg != null) ? msg : "");
	}
	
	/**
	 * Renders the full trace, including causes, into one string so it goes out as a single Log
	 * entry.
	 */
	private static String getStackTrace(final Throwable e) {
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		return result.getBuffer().toString();
	}
}
