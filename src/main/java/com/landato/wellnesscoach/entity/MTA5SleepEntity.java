/*
 * Plain data holder for one sleep record tied to a user and a member. Every field is read and
 * written through a matching getter and setter with no checks, and toString lists all twelve
 * fields. No method links Duration, SleepHours, StartTime or EndTime to each other, so any
 * consistency between them is up to whoever fills the object.
 */
package com.landato.wellnesscoach.entity;

public class MTA5SleepEntity {
    /**
     * String fields start as null, so toString prints null for any that were never set; the int
     * and double fields start at zero.
     */
    private String userId;
    private int Id;
    private String Status;
    /**
     * Start, end and duration are stored as int while the get-up, sleep and hours values below are
     * double; setters copy values as given, so nothing is rounded or converted between the two
     * groups.
     */
    private int StartTime;
    private int EndTime;
    private int Duration;
    private double GetUpTime;
    private double SleepTime;
    private double SleepHours;
    private String Date;
    private String Source;
    private int MemberId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getStartTime() {
        return StartTime;
    }

    public void setStartTime(int startTime) {
        StartTime = startTime;
    }

    public int getEndTime() {
        return EndTime;
    }

    public void setEndTime(int endTime) {
        EndTime = endTime;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public double getGetUpTime() {
        return GetUpTime;
    }

    public void setGetUpTime(double getUpTime) {
        GetUpTime = getUpTime;
    }

    public double getSleepTime() {
        return SleepTime;
    }

    public void setSleepTime(double sleepTime) {
        SleepTime = sleepTime;
    }

    public double getSleepHours() {
        return SleepHours;
    }

    public void setSleepHours(double sleepHours) {
        SleepHours = sleepHours;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String dateStr) {
        Date = dateStr;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public int getMemberId() {
        return MemberId;
    }

    public void setMemberId(int memberId) {
        MemberId = memberId;
    }

    @Override
    public String toString() {
        // userId is printed last, after MemberId, though it is declared first.
        return "MTA5SleepEntity{" +
                "Id=" + Id +
                ", Status='" + Status + '\'' +
                ", StartTime=" + StartTime +
                ", EndTime=" + EndTime +
                ", Duration=" + Duration +
                ", GetUpTime=" + GetUpTime +
                ", SleepTime=" + SleepTime +
                ", SleepHours=" + SleepHours +
                ", Date='" + Date + '\'' +
                ", Source='" + Source + '\'' +
                ", MemberId=" + MemberId +
                ", userId='" + userId + '\'' +
                '}';
    }
}
