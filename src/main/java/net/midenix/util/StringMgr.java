package net.midenix.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is responsible for handling strings.
 * 
 *
 */
public class StringMgr {
    private static final String BUNDLE_NAME = "english";

    /**
     * Loaded once when the class initializes. If the "english" bundle is missing, loading this
     * class fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Returns a string from the resource bundle.
     * @param key
     * @return the formatted message, or the key wrapped in '!' if it is missing
     */
    public static String getString(String key) {
        try {
            return formatMsg(RESOURCE_BUNDLE.getString(key));
        } catch (MissingResourceException e) {
            // A missing key yields, for example, "!greeting!" instead of an exception, which makes
            // gaps visible in chat.
            return '!' + key + '!';
        }
    }
    
    /**
     * Replaces color placeholders with chat color codes.
     */
    public static String formatMsg(String msgValue) {
    	String value = msgValue;
    	
		// HashMap iteration order is unspecified, so placeholders must not overlap or depend on
		// the order of replacement.
		for(String colorKey : Colors.colorMap.keySet()) {
			String color = Colors.colorMap.get(colorKey);
			if(value.contains(colorKey)) {
				value = matchReplace(value, colorKey, color);
			}
		}
		
    	return value;
    }
    
    /**
     * Search `haystack` and replace `needle` with `replace`.
     * @param haystack
     * @param needle
     * @param replace
     * @return
     */
    public static String matchReplace(String haystack, String needle, String replace) {
    	// Replaces every literal occurrence; the needle is not treated as a regex.
    	return haystack.replace(needle, replace);
    }
    
    
    /**
     * Search `haystack`'s char array and replace `needle` with `replace`.
     * @param haystack
     * @param needle
     * @param replace
     * @return
     */
    public static String charReplace(String haystack, char needle, char replace) {
    	// Only null is rejected. An empty haystack returns an empty string.
    	if(haystack == null)
    		throw new IllegalArgumentException("Invalid haystack");
    	
    	char[] chrarray = haystack.toCharArray();
    			for(int index=0; index < chrarray.length; index++) {
    				if(chrarray[index] == needle) 
    					chrarray[index] = replace;
    			}
    	
    	return new String(chrarray);
    }
    
}
