/*
 * Forwards a page's native build settings to the static NativePreferences lookups, passing this
 * page's BUNDLE_ID and TARGET fields. Those two fields are the only state the getters read, so
 * they must hold the intended values before any getter is called; TARGET starts as "?" and
 * BUNDLE_ID as null.
 */
package de.brariro.impulse.flux;

import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

public class NativePreferencePage  {

        /**
         * Becomes the file name in every platform path, so with the initial "?" the 64-bit Linux
         * path reads "linux-x86_64/?".
         */
        protected String TARGET = "?";
        protected String BUNDLE_ID;
        protected String FLUX_PATH;
        protected String FLUX_APPLICATION;
        protected String FLUX_MAKEFILE;
        protected String INCPATH_DESCR;
        protected String LIBPATH_DESCR;
        protected boolean REQUIRES_INCPATH; 
        protected boolean REQUIRES_LIBPATH;
        

        protected void setDescription(String _descr) {
        }
        
        /**
         * Each call builds a new table from the current TARGET; with TARGET "flux" the 32-bit
         * Windows row is {"win32-x86", "win32-x86/flux.exe"}.
         */
        protected String[][] getPlatformOptions() {
                return NativePreferences.getPlatformOptions(TARGET);
        }

        protected String getLibPath() { return NativePreferences.getLibPath(BUNDLE_ID, TARGET); };
        protected String getIncPath() { return NativePreferences.getIncPath(BUNDLE_ID, TARGET); };
        protected String getMakeTarget() { return NativePreferences.getMakeTarget(BUNDLE_ID, TARGET); };
        /**
         * Unlike the other forwarding getters, this one omits BUNDLE_ID and passes only TARGET.
         */
        protected String getDefaultMakeTarget() { return NativePreferences.getDefaultMakeTarget(TARGET); };
        protected String getMakeCmd() { return NativePreferences.getMakeCmd(BUNDLE_ID, TARGET); }
        protected String getAddFlags() { return NativePreferences.getAddFlags(BUNDLE_ID, TARGET); }
        protected String getAddLibs() { return NativePreferences.getAddLibs(BUNDLE_ID, TARGET); }

        // no controls are created for this page
        protected ITlkControl createContents(ITlkComposite parent) {
                return null;
        }
}
