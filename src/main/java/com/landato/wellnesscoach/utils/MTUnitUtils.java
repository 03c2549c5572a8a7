/*
 * Converts values between cm, kg, mmHg or Celsius and the unit the user picked for each measure,
 * and chooses the label to show. The choice comes from the indicative of the MTUnit whose name
 * matches in the activity's current units. Unknown names or a missing unit give "" for labels and
 * 0 for values.
 */
package com.landato.wellnesscoach.utils;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUnit;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MTUnitUtils {

    /**
     * mmHg to kPa factor: 1 mmHg is about 0.1333 kPa.
     */
    private static final double	 	kpaCoeff				= 0.133333333;
    /**
     * cm to inch factor.
     */
    private static final double 	inchCoeff 			= 0.393700787;
    private static final double 	stCoeff 				= 6.35;
    /**
     * kg to pound factor.
     */
    private static final double 	lbsCoeff 			= 2.20462262;
    
    /**
     * Size picks metres or foot when abbrev is set, cm or inch otherwise; Weight in kg picks g or
     * kg, while "st lb" and other weight units ignore abbrev.
     */
    public static String getUnitIndicativeWithName(MainActivity mA, String name, boolean abbrev){
    	
    	if(name.contentEquals("Size")){
    		
    		MTUnit unitSize = getUnitWithName(mA, name);
    		
    		if(unitSize != null){
    			if(unitSize.getIndicative().contentEquals("cm"))
    				return abbrev ? mA.getResources().getString(R.string.metres) : mA.getResources().getString(R.string.cm);
    			else
    				return abbrev ? mA.getResources().getString(R.string.foot) : mA.getResources().getString(R.string.inch);
    		}
    		
    	}else if(name.contentEquals("Weight")){
    		
    		MTUnit unitWeight = getUnitWithName(mA, name);
    		
    		if(unitWeight != null){
    			if(unitWeight.getIndicative().contentEquals("kg"))
    				return abbrev ? mA.getResources().getString(R.string.g) : mA.getResources().getString(R.string.kg);
    			else if(unitWeight.getIndicative().contentEquals("st lb"))
    				return mA.getResources().getString(R.string.st);
    			else
    				return mA.getResources().getString(R.string.livre);
    		}
    		
    	}else if(name.contentEquals("Pressure")){
    		
    		MTUnit unitPressure = getUnitWithName(mA, name);
    		
    		if(unitPressure != null){
    			if(unitPressure.getIndicative().contentEquals("mmhg"))
    				return mA.getResources().getString(R.string.mmhg);
    			else
    				return mA.getResources().getString(R.string.kPa);
    		}
    		
    	}else if(name.contentEquals("Temperature")){
    		
    		MTUnit unitTemperature = getUnitWithName(mA, name);
    		
    		if(unitTemperature != null){
    			if(unitTemperature.getIndicative().contentEquals("celsius"))
    				return "\u2103";
    			else
    				return "\u2109";
    		}
    	}
    	
    	return "";
    }
    
    /**
     * Case-insensitive match on the unit name; the first match wins, and null comes back when the
     * activity or its list is missing or empty.
     */
    public static MTUnit getUnitWithName(MainActivity mA, String name){
    	
    	if(mA != null && mA.getCurrentUnits() != null && mA.getCurrentUnits().size() > 0){
    		
    		
    		for(MTUnit unit : mA.getCurrentUnits()){
    			if(unit.getName().toLowerCase().contentEquals(name.toLowerCase())){
    				return unit;
    			}
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Turns a cm, kg, mmHg or Celsius value into the user's unit. Size: 180 cm becomes 180 ×
     * 0.3937 = 70.866, floored to two decimals as 70.86 inches.
     */
    public static double recoverValueByStandartUnit(MainActivity mA, String name, double value, boolean useCustomRounding){
    	
    	if(name.contentEquals("Size")){
    		
    		MTUnit unitSize = getUnitWithName(mA, name);
    		
    		if(unitSize != null){
    			if(unitSize.getIndicative().contentEquals("cm")){
    				return value;
    			}else{
    				return Math.floor(value * inchCoeff * 100.0) / 100.0;
    			}
    		}
    		
    	}else if(name.contentEquals("Weight")){
    		
    		MTUnit unitWeight = getUnitWithName(mA, name);
    		
    		if(unitWeight != null){
    			if(unitWeight.getIndicative().contentEquals("kg")){
    				return value;
                }else {
                    // Any non-kg weight unit, "st lb" included, is converted to pounds here.
                    return ConversionValueByUnitKG(mA, value, unitWeight.getIndicative(), useCustomRounding);
                }
    		}
    		
    	}else if(name.contentEquals("Pressure")){
    		
    		MTUnit unitPressure = getUnitWithName(mA, name);
    		
    		if(unitPressure != null){
    			if(unitPressure.getIndicative().contentEquals("mmhg")){
    				return value;
    			}else{
    				// 120 mmHg × 0.1333 gives 16.0 kPa.
    				return value * kpaCoeff;
    			}
    		}
    		
    	}else if(name.contentEquals("Temperature")){
    		
    		MTUnit unitTemperature = getUnitWithName(mA, name);
    		
    		if(unitTemperature != null){
    			if(unitTemperature.getIndicative().contentEquals("celsius")){
    				return value;
    			}else{
    				// 37 °C gives 98.6 °F; zero or negative values fall through to the final
    				// return 0.
    				if(value > 0){
    					return value * 9.0 / 5.0 + 32.0;
    				}
    			}
    		}
    	}
    	
    	return 0;
    }
    
    /**
     * Reverse direction: 16 kPa / 0.1333 gives 120 mmHg, 98.6 °F gives 37 °C, and 70 inches
     * divided by the inch factor gives about 177.8 cm.
     */
    public static double recoverValueByCurrentUnit(MainActivity mA, String name, double value){
    	
    	if(name.contentEquals("Size")){
    		
    		MTUnit unitSize = getUnitWithName(mA, name);
    		
    		if(unitSize != null){
    			if(unitSize.getIndicative().contentEquals("cm")){
    				return value;
    			}else{
    				return value / inchCoeff * 100.0 / 100.0;
    			}
    		}
    		
    	}else if(name.contentEquals("Weight")){
    		
    		MTUnit unitWeight = getUnitWithName(mA, name);
    		
    		if(unitWeight != null){
    			if(unitWeight.getIndicative().contentEquals("kg")){
    				return value;
    			}else{
    				// Any non-kg weight is read as pounds: 154.32 lb gives about 70.0 kg.
    				return value / lbsCoeff * 100.0 / 100.0;
    			}
    		}
    		
    	}else if(name.contentEquals("Pressure")){
    		
    		MTUnit unitPressure = getUnitWithName(mA, name);
    		
    		if(unitPressure != null){
    			if(unitPressure.getIndicative().contentEquals("mmhg")){
    				return value;
    			}else{
    				return value / kpaCoeff;
    			}
    		}
    		
    	}else if(name.contentEquals("Temperature")){
    		
    		MTUnit unitTemperature = getUnitWithName(mA, name);
    		
    		if(unitTemperature != null){
    			if(unitTemperature.getIndicative().contentEquals("celsius")){
    				return value;
    			}else{
    				return (value - 32) * 5 / 9;
    			}
    		}
    	}
    	
    	return 0;
    }
    
    /**
     * Handles Weight only; any other name returns 0.
     */
    public static double recoverValueByCurrentUnitWithoutRound(MainActivity mA, String name, double value){
    	
    	if(name.contentEquals("Weight")){
    		
    		MTUnit unitWeight = getUnitWithName(mA, name);
    		
    		if(unitWeight != null){
    			if(unitWeight.getIndicative().contentEquals("kg")){
    				return value;
    			}else{
    				return value / lbsCoeff;
    			}
    		}
    		
    	}
    	
    	return 0;
    }

    /**
     * Expresses a weight given in the unit argument in the user's weight unit: 10 kg with the user
     * in pounds gives about 22.05. Any unit other than "Kg", in any case, counts as pounds.
     */
    public static double recoverValueByUnit(MainActivity mA, double weight, String unit){

        MTUnit unitWeight = getUnitWithName(mA, "Weight");

        if(unitWeight != null){
            if(unitWeight.getIndicative().contentEquals("kg")){
                if(unit.equalsIgnoreCase("Kg"))
                    return weight;
                else
                    return weight / lbsCoeff;
            }else{
                if(unit.equalsIgnoreCase("Kg"))
                    return weight * lbsCoeff;
                else
                    return weight;
            }
        }
        return 0;
    }

    /**
     * Anything other than "Kg", in any case, is treated as pounds and divided down to kg.
     */
    public static double recoverValueByUnitKG(MainActivity mA, double weight, String unit){

            if(unit.equalsIgnoreCase("Kg"))
                return weight;
            else
                return weight / lbsCoeff;
    }

    public static double ConversionValueByUnitKG(MainActivity mA, double weight, String unit, boolean useCustomRounding){

        if(useCustomRounding)
        {
            // For 70 kg: 70 × 10 × 2.2046 = 1543.22, plus 1 is 1544.22, truncated to 1544, then
            // halved and doubled by integer division to 1544, so 154.4 lb. A count of 1545 would
            // drop to 1544.
            double roundToKgFraction = ((int)(weight*100/10*2.2046+1) / 2) * 2; // pounds in tenths, rounded to an even count
            double roundToKg = roundToKgFraction /10;
            return roundToKg;
        }
        else
        {
            // For 70 kg: 70 × 2.20462262 = 154.3236, rounded half-up to 154.32.
            BigDecimal weightV2 = new BigDecimal(weight * lbsCoeff).setScale(2, RoundingMode.HALF_UP);
            return weightV2.doubleValue();
        }
    }
}
