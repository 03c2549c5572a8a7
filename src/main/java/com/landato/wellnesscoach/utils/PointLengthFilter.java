/*
 * Restricts how many digits can be typed after the decimal point in an Android text field: the
 * framework calls filter on each edit, and the text it returns replaces the inserted range.
 */
package com.landato.wellnesscoach.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * edittext 小数输入，小数点后的个数过滤器
 */
public class PointLengthFilter implements InputFilter {
	private final int mDecimalLength;
 
	public PointLengthFilter(int decimalLength) {
		if (decimalLength < 0) {
			throw new IllegalArgumentException("decimalLength must >= 0");
		}
 
		mDecimalLength = decimalLength;
	}

	@Override
	public CharSequence filter(CharSequence charSequence, int startIndex,
			int endIndex, Spanned spanned, int dstart, int dend) {
		String source,target;
		int remainingLength;
		
		source = charSequence.toString();
		// An empty source is a deletion and passes through unchanged.
		if (TextUtils.isEmpty(source)) {// delete
            return source;
        }

		target = spanned.toString();
				
		// only input placed after the decimal point is limited
		if (target.contains(".")) {
			int pointIndex = target.indexOf(".");
			if (dstart > pointIndex) {
				// number of decimal places still free
				remainingLength = pointIndex + mDecimalLength + 1 - (spanned.length() - (dend - dstart));
				if (remainingLength > 0) {
					charSequence = charSequence.subSequence(startIndex,
							Math.min(startIndex + remainingLength, endIndex));
				} else {
					charSequence = "";
				}
			}
		}	
		
		return charSequence;  
	}
}
