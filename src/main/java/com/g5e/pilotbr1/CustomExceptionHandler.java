/*
 * Catches uncaught exceptions and renders the full stack trace to text. The trace is saved as a
 * timestamped ".stacktrace" file under localPath when that is set, and passed to sendToServer when
 * url is set; sendToServer only logs it. The exception then goes on to the handler that was the
 * default at construction time. For that reason the object must be built before it is installed as
 * the default.
 */
package com.g5e.pilotbr1;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler { 
    private String localPath; 
    private String url; 
    private java.lang.Thread.UncaughtExceptionHandler defaultUEH; 

    /* 
     * if any of the parameters is null, the respective functionality  
     * will not be used 
     */
    public CustomExceptionHandler(String localPath, String url) 
    { 
        this.localPath = localPath; 
        this.url = url; 

        // Captured here, so it holds whatever handler was the default when this constructor ran.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler(); 
    } 
    @SuppressLint("SimpleDateFormat") 
    public void uncaughtException(Thread t, Throwable e) 
    { 
    	Utils.error("uncaughtException", e);
    	
        final Writer result = new StringWriter(); 
        final PrintWriter printWriter = new PrintWriter(result); 
        e.printStackTrace(printWriter); 
        String stacktrace = result.toString(); 
        printWriter.close(); 
        
        // The pattern uses hh, a 12-hour clock with no am/pm marker, and the name has one-second
        // resolution.
        String timestamp = (new SimpleDateFormat("dd-MM-yyyy_hh_mm_ss")).format(new Date());
        String filename = timestamp + ".stacktrace"; 

        if (localPath != null) 
        { 
            writeToFile(stacktrace, filename); 
        } 
        if (url != null) 
        { 
            sendToServer(stacktrace, filename); 
        } 

        defaultUEH.uncaughtException(t, e); 
    } 

    /**
     * Joins localPath and the file name with "/"; any I/O error is printed and swallowed, so
     * uncaughtException still goes on to the default handler.
     */
    private void writeToFile(String stacktrace, String filename) 
    { 
        try 
        { 
            String filePath = localPath + "/" + filename; 
            
            Utils.trace("write Exception To File: "+filePath);
            
            BufferedWriter writer = new BufferedWriter(new FileWriter( filePath)); 

            writer.write(stacktrace); 
            writer.flush(); 
            writer.close(); 
        } 
        catch (Exception e) 
        { 
            e.printStackTrace(); 
        } 
    } 

    private void sendToServer(String stacktrace, String filename) 
    { 
    	Log.i(App.TAG, "sendToServer("+stacktrace+", "+filename);
    } 
}
