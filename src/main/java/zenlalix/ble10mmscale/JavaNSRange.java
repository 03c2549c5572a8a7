/*
 * Stores a location of at least 0 and a length above 0; invalid pairs are only logged and the
 * fields stay as they were, so a rejected constructor call leaves both at 0.
 */
package zenlalix.ble10mmscale;

import android.util.Log;

public class JavaNSRange {

     public int location;
     public int   length;

     public JavaNSRange (int value1, int value2)
    {
        if(value1 >= 0 && value2 > 0)
        {
            location = value1;
            length = value2;
        }
        else
        {
            Log.e("JavaNSRange", "Incorrect value");
        }
    }

     public void setNewValues(int value1, int value2)
    {
        if(value1 >= 0 && value2 > 0)
        {
            location = value1;
            length = value2;
        }
        else
        {
            Log.e("JavaNSRange","Incorrect value");
        }
    }
}
