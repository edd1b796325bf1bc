package com.ralmenix.snowball;

/**
 * This class is used to store general global information about the progress of the 
 * application as it runs.  This can be used to convey things like program failure
 * to other classes that might want to know about the status.
 * 
 * No synchronization is present here.
 *
 */
public class RunInfo {

    /** Defaults to false
     */
    private static boolean failed = false;

    /*no instances*/
    private RunInfo() {
    }
    
    /** Has anything failed yet?  true = yes */
    public static boolean isFailed() {
        return failed;
    }
    
    /**
     * One-way flag; nothing here clears it. PlayerSprite.load sets it when image loading fails.
     */
    public static void markFailed() {
        failed = true;
    }
}
