/*
 * Category-gated logging: each level method looks up its LogFilter in a static table of on/off
 * flags, writes to the Android log under a tag like "i:GameSession", then forwards the same text
 * to one optional static listener. Error calls also attach a stack trace, either the calling
 * thread's or the given Throwable's.
 */
package com.garbevan.devel;

import android.util.Log;

import java.util.Hashtable;

public class PNLog {
	
	/**
	 * Enabled flag per category, filled once in the static initializer and shared by all callers.
	 */
	static private Hashtable<LogFilter, Boolean> table;
	
	static private PNLogListener listener;
	
    ///
    /// Log フィルター
    ///
    static 
    {
    	// Every LogFilter constant is entered here as true; setting one to false mutes that
    	// category for all levels and for the listener.
    	table = new Hashtable<LogFilter, Boolean>();
    	table.put(LogFilter.UDPPairing, new Boolean(true));        		// UDPペアリング　
		table.put(LogFilter.UDPHeartBeat, new Boolean(true));			// UDPHeartBeat
		table.put(LogFilter.TCPHeartBeat, new Boolean(true));			// TCPHeartBeat
		table.put(LogFilter.RawNetwork, new Boolean(true));				// Network on UDP
		table.put(LogFilter.NATCheck, new Boolean(true));				// NAT Check
		table.put(LogFilter.TCPonUDP, new Boolean(true));           	// TCP on UDP
		table.put(LogFilter.Synchronous, new Boolean(true));            // Synchronous
		table.put(LogFilter.Native, new Boolean(true));            		// Native
		table.put(LogFilter.TCPEvent, new Boolean(true));
		table.put(LogFilter.GameSession, new Boolean(true));           	// GameSession
		table.put(LogFilter.MatchTime, new Boolean(true));            	// GameSession MatchTime
		table.put(LogFilter.GameSessionListener, new Boolean(true));		// GameSessionListener
		table.put(LogFilter.WaitForRematch, new Boolean(true));
		table.put(LogFilter.CheckResult,new Boolean(true));
		table.put(LogFilter.ICMP, new Boolean(true));
		table.put(LogFilter.Nearby, new Boolean(true));
    }

    public static void i(LogFilter f, String message)
    {
    	Boolean b = table.get(f);
    	// A category with no entry counts as disabled, so a new LogFilter constant stays silent
    	// until it is added to the table.
    	if(b == null || b == false)
    	{
    		return;
    	}
    	
    	Log.i("i:" + f.toString(), message);
    	
    	onWriteLog(message);
    }

    public static void d(LogFilter f, String message)
    {
    	Boolean b = table.get(f);
    	if(b == null || b == false)
    	{
    		return;
    	}
    	
    		Log.d("d:" + f.toString(), message);
    		onWriteLog(message);
    }
    
    public static void e(LogFilter f, String message)
    {
    	Boolean b = table.get(f);
    	if(b == null || b == false)
    	{
    		return;
    	}
    	
			message += "\n";
			// Appends the current thread's stack, which includes frames of the logging code
			// itself.
			message += DebugUtil.Trace();
			
			Log.e("e:" + f.toString(), message);
			onWriteLog(message);
    }

    public static void w(LogFilter f, String message)
    {
    	Boolean b = table.get(f);
    	if(b == null || b == false)
    	{
    		return;
    	}
    	
    	Log.w("w:" + f.toString(), message);
    	onWriteLog(message);
    }
    
    public static void e(LogFilter f, Throwable e)
    {
    	Boolean b = table.get(f);
    	if(b == null || b == false)
    	{
    		return;
    	}    
    	
    	// Unlike e(LogFilter, String), this dumps the Throwable's own stack, not the caller's.
    	StringBuffer buf = new StringBuffer();
    	
    	buf.append(e.toString() + "\n");
		for(StackTraceElement ste : e.getStackTrace() )
		{
			
			String tab = " ";
			
			// Frames from com.garbevan classes get an extra tab so they stand out from platform
			// frames.
			if(ste.getClassName().startsWith("com.garbevan"))
			{
			
				tab = " \t";

			}
			buf.append(tab + ste.getClassName() + "::" + ste.getMethodName() + "\t --");
			buf.append(tab + " " + ste.getFileName() + " Line:" + ste.getLineNumber() + "\n");
		}
		
		String message = buf.toString();
		
		Log.e("e:" + f.toString(), message);
		
		onWriteLog(message);
    }
    
    public static void setListener(PNLogListener aListener)
    {
    	// Only one listener is held; a later call replaces it, and null stops forwarding.
    	listener = aListener;
    }
    
    private static void onWriteLog(String log)
    {
    	if(listener != null)
    	{
    		// The newline is added so each forwarded entry ends on its own line.
    		listener.onWriteLog(log + "\n");
    	}
    }
}
