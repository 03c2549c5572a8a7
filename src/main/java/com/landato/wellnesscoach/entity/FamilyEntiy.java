/*
 * Holds one family member's data: name, birthday and relation as strings, an int family id and
 * member id, a string user id, a date string and a selected flag. Implementing Serializable lets
 * instances pass through Java object serialization.
 */
package com.landato.wellnesscoach.entity;

import java.io.Serializable;

public class FamilyEntiy implements Serializable{

    int familyId;
    String familyUserName;
    String Birthday;
    String Relation;
    int memberId;//id
    String date;//时间
    /**
     * Starts false with either constructor until setSelector(true) is called.
     */
    boolean selector;

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }

    private String userId;//user id

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Sets only name, birthday and relation. familyId and memberId stay 0 and userId and date stay
     * null.
     */
    public FamilyEntiy(String familyUserName, String birthday, String relation) {
        this.familyUserName = familyUserName;
        Birthday = birthday;
        Relation = relation;
    }

    /**
     * Leaves every field at its default, to be filled through the setters.
     */
    public FamilyEntiy() {
    }
    public int getFamilyId() {
        return familyId;
    }

    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    public String getFamilyUserName() {
        return familyUserName;
    }

    public void setFamilyUserName(String familyUserName) {
        this.familyUserName = familyUserName;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getRelation() {
        return Relation;
    }

    public void setRelation(String relation) {
        Relation = relation;
    }

}
