/*
 * Holds the separator and assignment strings for joining key=value pairs.
 */
package com.midalor.multiservices.Utility;

public class Constants {

	public static final  String PARAMETER_SEP = "&";

	public static final String PARAMETER_EQUALS = "=";
}
