/*
 * Describes one alarm as a serializable bean whose time string holds the hour before the first
 * colon and the minutes after it, plus a suffix after a dash in RECURRENCY_DAY mode. The getters
 * below slice that string apart and log parse errors, returning 0 instead of throwing.
 */
package com.landato.wellnesscoach.entity;

import android.util.Log;

import java.io.Serializable;

public class MTAlarm implements Serializable{

    /**
     * Compared with == against repeat; as statics they are not serialized with an alarm.
     */
    public static int RECURRENCY_WEEKS = 1;
    public static int RECURRENCY_WEEK_END = 2;
    public static int RECURRENCY_NO_REPEAT = 3;
    public static int RECURRENCY_DAY = 4;
    private int idAlarm =0;
    private String time="";
    private int repeat=0;//Constante pour savoir si on répéte toutes les semaines ou seulement day week-end
    private boolean active =false;
    private String userId = "";

    private long timestamp =0;

    /**
     * Only the week-end and weeks modes give non-zero values, 31 and 96; every other repeat value
     * returns 0.
     */
    public int getDays(){
        int days = 0;
        try{
            if(repeat == RECURRENCY_WEEK_END){
                days = 31;
            }else if(repeat == RECURRENCY_WEEKS) {
                days = 96;
            }
        }catch (Exception e){
            Log.e("WellnessCoach", "exception", e);

        }
        return days;
    }

    public int getHours(){
        int hours = 0;
        try{
            // 07:30 gives 7; a null or empty time gives 0, and a time without a colon makes
            // substring throw, which the catch turns into 0.
            hours = time != null && !"".equals(time) ? Integer.parseInt(time.substring(0,time.indexOf(":"))): hours;
        }catch (Exception e){
            Log.e("WellnessCoach", "exception", e);

        }
        return hours;
    }

    public String getRepeatDay(){
        // In RECURRENCY_DAY mode 07:30-2 returns 2; any other case returns null.
        if(repeat == RECURRENCY_DAY && time.contains("-")){
            return time.substring(time.indexOf("-")+1,time.length());
        }
        return null;
    }

    public int getMinutes(){
        int minutes = 0;
        try{
            String minutesStr;
            // 07:30-2 cuts the minutes before the dash and 07:30 runs to the end, both giving 30;
            // non-numeric text gives 0.
            if(repeat == RECURRENCY_DAY && time.contains("-")) {
               minutesStr = time.substring(time.indexOf(":")+1,time.indexOf("-"));
            }else{
               minutesStr = time.substring(time.indexOf(":")+1,time.length());
            }
            minutes = minutesStr != null && !"".equals(minutesStr) ? Integer.parseInt(minutesStr) : minutes;
        }catch (Exception e){
            Log.e("WellnessCoach", "exception", e);

        }
        return minutes;
    }
    public int getIdAlarm() {
        return idAlarm;
    }

    public void setIdAlarm(int idAlarm) {
        this.idAlarm = idAlarm;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
