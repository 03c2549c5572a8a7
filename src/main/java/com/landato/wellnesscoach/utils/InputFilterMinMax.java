package com.landato.wellnesscoach.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the resulting number lies between min and max, in either order, with
 * at most two decimals.
 */
public class InputFilterMinMax implements InputFilter {
	
    private float min;
    private float max;
 
    public InputFilterMinMax(float min, float max) {
        this.min = min;
        this.max = max;
    }
    
    public InputFilterMinMax(String min, String max) {
        this.min = Float.valueOf(min);
        this.max = Float.valueOf(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try
        {
        	// A "." typed into an empty field gets a leading 0
        	if (source.equals(".") && dest.toString().length() == 0) {
        		return "0.";
        	}
        	
        	//Check 2 decimal only
        	if(dest.toString().contains(".")) {
        		int index = dest.toString().indexOf(".");
        		// Counts the dot plus the digits after it. A value of 3 means two decimals are
        		// already there, e.g. ".34" in "12.34", so further input after the dot is dropped.
        		int mlength = dest.toString().substring(index).length();
        		if(dstart > index && mlength - (dend - dstart) + (end - start) > 3) {
        			return "";
        		}
        	}
        	
            // Build the text as it will read after the edit
            String newVal = dest.toString().substring(0, dstart) + source.subSequence(start, end).toString() + dest.toString().substring(dend);
 
            // Text that does not parse, such as "-" alone, throws and falls through to "".
            // Returning null keeps the input; "" drops it.
            float input = Float.valueOf(newVal);
            if (isInRange(min, max, input))
                return null;
        }
        catch (Exception e) {}
        
        return "";
    }
 
    private boolean isInRange(float a, float b, float c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
