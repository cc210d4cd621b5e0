/*
 * Wraps a ResourceBundle so that a missing key yields the key itself instead of an exception. The
 * no-argument constructor leaves the bundle unloaded until getString(key) loads the menu bundle.
 * The two-argument getString never loads the bundle and logs misses only when debug is true.
 */
package com.zalvadex.gsrview;

import com.zalvadex.common.tools.Log;

import java.util.ResourceBundle;
import java.util.logging.Level;

public class SoftResourceBundle {

    ResourceBundle rb = null;
    public SoftResourceBundle(String baseName) {
        // getBundle throws if no bundle for baseName exists, and that exception is not caught
        // here.
        rb = ResourceBundle.getBundle(baseName);
        Log.logger.log(Level.INFO,rb.getLocale()+", bn="+baseName);
    }

    public SoftResourceBundle() {
	}
    public String getString(String key) {
        if (rb == null)
        {
        	rb = ResourceBundle.getBundle(Config.RESOURCE_NAME);
            Log.logger.log(Level.INFO,"locale:"+rb.getLocale());
        }
        String result;
        try{
        result = rb.getString(key);
        }catch(Exception exc){
        	result = key;
        	Log.logger.log(Level.INFO,key+" =");
        }
       
        return result;
    }

    public String getString(String key, boolean debug) {
        String result;
        try{
        	result = rb.getString(key);
        }catch(Exception exc){
        	result = key;
        	if(debug)
        		Log.logger.log(Level.INFO,key+" =");
        }

        return result;
    }
}
