/*
 * Holds a member's profile: name, age, birthday text, gender, athlete level, weight, mail and
 * size, and is Serializable. getAge prefers an explicitly set positive age and otherwise derives
 * one from the birthday string through getAgebyBirthday, which picks a date pattern from the
 * string's shape and subtracts the birth year from the current year.
 */
package com.landato.wellnesscoach.entity;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MemberEntity implements Serializable {
    String name;
    int Age;
    String birthday;
    private String gender;
    private int athleteLevel;
    double weight;
    private String mail;
    double size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        // An age of 0 or below, including the unset default, falls back to the birthday, so
        // birthday must be non-null whenever Age is not positive.
        if (Age>0){
            return Age;
        }else {
            return getAgebyBirthday();
        }
    }
    /**
     * Counts only the year difference; month and day are ignored, so a birthday not yet reached
     * this year still counts. birthday must be non-null, since contains() is called on it first.
     * If parsing fails, the age is unknown and the result is 0, as in MTUser.getAgeByBirth.
     */
    public int getAgebyBirthday(){
        int ageInt = 0;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        Date date = null;
        // Pick the birthday pattern from its separators and length
        SimpleDateFormat dateformat;
        // A dash selects day, month abbreviation and year joined by dashes, and a slash selects
        // the same with slashes. Without separators, more than eight characters means a
        // three-letter month name and eight or fewer a two-digit month. The month-name patterns
        // expect English abbreviations.
        if (birthday.contains("-")) {
            dateformat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        }else if(birthday.contains("/")){
            dateformat = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        }else if(birthday.length()>8){
            dateformat = new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH);
        }else {
            dateformat = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        }
        try {
            date = dateformat.parse(birthday);
        } catch (Exception e) {
            Log.e("WellnessCoach","exception",e);
            return 0;
        }

        // The parsed date is formatted back as a four-digit year and parsed as an int; if that
        // fails, the birth year stays 0 and the result becomes the current year.
        dateformat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
        String birthYearStr = "";
        if (date != null) {
            birthYearStr = dateformat.format(date);
        }
        int birthYearInt = 0;
        try{
            birthYearInt = Integer.parseInt(birthYearStr);
        } catch (Exception e) {
            Log.e("WellnessCoach","exception",e);
        }

        ageInt = year - birthYearInt;
       return ageInt;
    }
    /**
     * A positive value here makes getAge ignore the birthday.
     */
    public void setAge(int Age) {
        this.Age = Age;
    }

    public double getWeight() {
        return weight;
    }
    public void setWeight(double weight) {
        this.weight = weight;
    }
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAthleteLevel() {
        return athleteLevel;
    }

    public void setAthleteLevel(int athleteLevel) {
        this.athleteLevel = athleteLevel;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;

    }

    @Override
    public String toString() {
        return "MemberEntity{" +
                "name='" + name + '\'' +
                ", Age=" + Age +
                ", weight=" + weight +
                ", birthday='" + birthday + '\'' +
                ", gender='" + gender + '\'' +
                ", athleteLevel=" + athleteLevel +
                ", mail='" + mail + '\'' +
                '}';
    }
}
