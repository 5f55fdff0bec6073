/*
 * Names the platform directories used as Makefile targets and the keys for user options, and
 * builds the platform choices offered by a preference page. getPlatformOptions joins each platform
 * name with a target into a relative path, while the lookup methods take a bundle and a target and
 * return a String.
 */
package de.brariro.impulse.flux;

public class NativePreferences {
	
	
	// Platform-dependent Makefile targets
	public final static String linux_x86_64 = "linux-x86_64";
	public final static String linux_x86 = "linux-x86";
	public final static String win32_x86_64 = "win32-x86_64";
	public final static String win32_x86 = "win32-x86";
	public final static String macosx_x86_64 = "macosx-x86_64";
	public final static String macosx_x86 = "macosx-x86";

	// keys for user-specifyable options
	public final static String LIBPATH = "LibPath";
	public final static String INCPATH = "IncPath";
	public final static String MAKETGT = "MakeTarget";
	public final static String MAKECMD = "MakeCmd";
	public final static String ADDFLAGS = "AddFlags";
	public final static String ADDLIBS = "AddLibs";	


	/**
	 * Returns nine {label, value} rows in fixed order: "Default" with an empty value, six platform
	 * rows, then "clean" and "other", whose values equal their labels. Platform values are
	 * "<platform>/<target>", with ".exe" appended only for the two win32 rows, so target "app"
	 * gives "win32-x86_64/app.exe". A null target is concatenated as the text "null". A new array
	 * is built on each call.
	 */
	public static String[][] getPlatformOptions(String target) {
		return new String[][] {
			{ "Default", ""},
			{ linux_x86_64, linux_x86_64+"/"+target },
			{ linux_x86, linux_x86+"/"+target },
			{ win32_x86_64, win32_x86_64+"/"+target+".exe" },
			{ win32_x86, win32_x86+"/"+target+".exe" },
			{ macosx_x86_64, macosx_x86_64+"/"+target },
			{ macosx_x86, macosx_x86+"/"+target },
			{ "clean", "clean" },
			{ "other", "other" },
		};
	}

	
	/**
	 * The lookups below take the bundle first and the target second, except getDefaultMakeTarget,
	 * which takes only the target.
	 */
	public static String getLibPath(String bundle, String target) {
	        String p = "";
                return p;
	}
	public static String getIncPath(String bundle, String target) {
	        String p = "";
                return p;
	}
	public static String getMakeTarget(String bundle, String target) {
	        String p = "";
        	return p;
	}	
	public static String getDefaultMakeTarget(String target) {
	        String p = "";
        	return p;
	}	
	public static String getMakeCmd(String bundle, String target) {
	        String p = "";
        	return p;
	}
	public static String getAddFlags(String bundle, String target) {
	        String p = "";
        	return p;
	}	
	public static String getAddLibs(String bundle, String target) {
	        String p = "";
        	return p;
	}	
}
