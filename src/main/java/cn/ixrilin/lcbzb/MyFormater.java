/*
 * Produces x-axis labels for a graph indexed by day, where index 0 is the first date and each step
 * adds one day.
 */
package cn.ixrilin.lcbzb;

import android.util.Log;

import com.jjoe64.graphview.CustomLabelFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyFormater implements CustomLabelFormatter {
    int mMaxDateNumber = 0;
    Date mFirstDate = null;
    SimpleDateFormat dfm;
    SimpleDateFormat shortdfm;
    public MyFormater(int maxSize, Date firstDate)
    {
        mMaxDateNumber = maxSize;
        mFirstDate = firstDate;
        dfm = new SimpleDateFormat("yyyy-MM-dd");
        shortdfm = new SimpleDateFormat("MM-dd");
    }

    @Override
    public String formatLabel(double value, boolean isValueX) {
        String s = null;
        if (isValueX){
            try {
                int idx = (int)Math.round(value);
                // Distance back from the last index. With 10 points, index 9 gives delta 0 and
                // index 2 gives delta 7, so both get labels, while index 5 gives 4 and gets an
                // empty label.
                int delta = mMaxDateNumber -1 -idx;

                // label only every seventh day, counted back from the last one
                if ((delta%7)==0){
                    Calendar c = Calendar.getInstance();
                    c.setTime(mFirstDate);
                    c.add(Calendar.DATE, idx);
                    Date dd = c.getTime();
                    s = shortdfm.format(dd);
                }
               else s ="";
            }
            catch (Exception e){Log.d("yyj", e.getMessage());s ="";}

        }
        // Stays null for y-axis values; a failure on an x value, such as a null first date, yields
        // an empty label.
        return s;
    }
}
