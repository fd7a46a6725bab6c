package com.autonavi.business.patch;

/**
 * Holds fixed version name, version code and SDK version strings as public static fields.
 */
public class VersionConfigClass {
	public static String mVersionName = "4.40.5.0004";
	public static String mVersionCode = "4450";
	public static String mAjxSDKVersion = "040405";
}
