/*
 * Holds two public static counters shared by callers: retries starts at 0 and enabled starts at 1.
 */
package com.a.state;

public final class Status {
    public Status() {
        super();
    }
    public static int retries = 0;
    public static int enabled = 1;
    
    public static void check() {
    	int value = enabled;
	}
	
    public static void reset() {
    }

}
