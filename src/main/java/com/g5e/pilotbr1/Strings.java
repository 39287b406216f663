/*
 * Holds three named integer constants used as string IDs.
 */
package com.g5e.pilotbr1;

public class Strings
{
	public static final int STR_TAP_TO_CONTINUE    = 241;
	public static final int STR_ALREADY_PAYD       = 260;
	public static final int STR_CREDITS            = 221;
}
