/*
 * Holds one stored message: its text, the category and user it belongs to, and its date in two
 * fields. Every field is read and written through plain accessors with no checks.
 */
package com.landato.wellnesscoach.entity;

/**
 * A message left for a user on one dashboard element (message table).
 */
public class MTComment {

    private int idComment;
    /**
     * dateData is the text form of the date and dateDay an integer form; the setters never check
     * that the two agree.
     */
    private String dateData;
    private int dateDay;
    private String message;
    private int categoryId;
    private String userId;

    public void setIdComment(int idComment) {
        this.idComment = idComment;
    }

    public String getDateData() {
        return dateData;
    }

    public void setDateData(String dateData) {
        this.dateData = dateData;
    }

    public int getDateDay() {
        return dateDay;
    }

    public void setDateDay(int dateDay) {
        this.dateDay = dateDay;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
