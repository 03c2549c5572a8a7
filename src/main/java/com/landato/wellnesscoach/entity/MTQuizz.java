package com.landato.wellnesscoach.entity;

/**
 * A coaching quiz (coaching_quizz table) for one gender, in the user's language.
 */
public class MTQuizz {

    private int idQuizz;
    private int category;
    private String gender;
    private String name;

    public void setIdQuizz(int idQuizz) {
        this.idQuizz = idQuizz;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }
}
