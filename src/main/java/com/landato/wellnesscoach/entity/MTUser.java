/*
 * Holds a user's profile, credentials and goals, filled key by key from a server JSON object or
 * through setters. The birthday is kept as text and parsed on demand by a private helper that
 * picks a pattern from the text's shape; the formatted birthday and the age are both derived from
 * it on every call rather than stored. Family members are merged by family id into a list created
 * on first use.
 */
package com.landato.wellnesscoach.entity;

import android.util.Log;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The account of a user, stored in the profils table and built from the user object the server
 * returns (user/add, user/current). Its family members, goals and password live only in memory.
 */
public class MTUser {

    /**
     * idUser, firstname and token start as "", so they are not null unless a setter passes null;
     * the other strings start as null.
     */
    private String idUser = "";
    private String firstname = "";
    private String lastname;
    private String mail;
    private String gender;
    private String birthday;
    private double size;
    private double weight;
    private double waist;
    private String picture;
    private boolean optin;
    private String inscriptionDate;
    private String address;
    private boolean premium;
    private boolean oldUser;
    private String parentMail;
    private String parentPassword;
    private String token = "";
    private int athleteActivityLevel;
    private String accessTokenByOther;
    private String password;
    private boolean selector;
    private double goalWeight;
    private int goalStep;
    private int goalKcal;
    /**
     * Null until addFamilys with a non-null list or setFamilys runs, so getFamilys can return
     * null.
     */
    private List<MemberResponse.MembersEntity> familys;
    private List<MemberEntity> memberEntities;

    public MTUser() {
    }

    /**
     * Reads the keys the app posts for a user (firstname, email, size, athleteLevel...) plus its
     * id and token. Missing keys keep their defaults; a key of the wrong type is only logged.
     */
    public MTUser(JSONObject json) {
        // Keys are read in order inside one try, so a present key that getDouble, getInt or
        // getBoolean cannot convert stops the reading: earlier fields are set, later ones keep
        // their initial values (null for most strings, "" for token, 0 or false).
        try {
            idUser = json.has("id") ? json.getString("id") : "";
            firstname = json.has("firstname") ? json.getString("firstname") : "";
            lastname = json.has("lastname") ? json.getString("lastname") : "";
            mail = json.has("email") ? json.getString("email") : "";
            gender = json.has("gender") ? json.getString("gender") : "";
            birthday = json.has("birthday") ? json.getString("birthday") : "";
            size = json.has("size") ? json.getDouble("size") : 0;
            weight = json.has("weight") ? json.getDouble("weight") : 0;
            waist = json.has("waist") ? json.getDouble("waist") : 0;
            picture = json.has("picture") ? json.getString("picture") : "";
            // optin is true only when the key holds 1; any other number gives false.
            optin = json.has("optin") && json.getInt("optin") == 1;
            inscriptionDate = json.has("inscriptionDate") ? json.getString("inscriptionDate") : "";
            address = json.has("address") ? json.getString("address") : "";
            premium = json.has("premium") && json.getBoolean("premium");
            token = json.has("token") ? json.getString("token") : "";
            // The key athleteLevel maps to athleteActivityLevel; when it is absent the level is 0.
            athleteActivityLevel = json.has("athleteLevel") ? json.getInt("athleteLevel") : 0;
            accessTokenByOther = json.has("accessTokenByOther") ? json.getString("accessTokenByOther") : "";
        } catch (Exception e) {
            Log.v("MTUser", "Error when parsing user " + e.getMessage());
        }
    }

    /**
     * The birthday comes as dd-MMM-yyyy from the server and as ddMMyyyy from the onboarding
     * screens; null when it is empty or unreadable.
     */
    private Date parseBirthday() {
        if (birthday == null || birthday.length() == 0) {
            return null;
        }
        SimpleDateFormat format;
        // The pattern follows the text's shape: a dash gives dd-MMM-yyyy, a slash dd/MMM/yyyy,
        // more than 8 characters without either ddMMMyyyy (two-digit day, three-letter month,
        // four-digit year make 9), and 8 or fewer ddMMyyyy.
        if (birthday.contains("-")) {
            // Locale.ENGLISH makes MMM match English month abbreviations whatever the device
            // language is.
            format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        } else if (birthday.contains("/")) {
            format = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        } else if (birthday.length() > 8) {
            format = new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH);
        } else {
            format = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        }
        try {
            // Text that does not fit the chosen pattern throws a ParseException, which is caught
            // below and turned into null.
            return format.parse(birthday);
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
            return null;
        }
    }

    /**
     * The birthday in the given pattern (English month names), or the stored text when it
     * cannot be read.
     */
    public String getFormatBirthday(String pattern) {
        Date date = parseBirthday();
        if (date == null) {
            // Falling back to the raw text means the result can be in the stored shape rather than
            // the requested pattern, and is null when birthday is null.
            return birthday;
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * Age in whole years from the birthday, 0 when there is none.
     */
    public int getAgeByBirth() {
        Date date = parseBirthday();
        if (date == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar now = Calendar.getInstance();
        // Starts from the year difference and takes one off when this year's birthday has not come
        // yet; Calendar.MONTH is zero-based on both sides, so the comparison holds. A difference
        // of 34 with a June birth month, checked in March, gives 33.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * Recomputed from the birthday and the current clock on every call, like getAgeByBirth.
     */
    public int getAge() {
        return getAgeByBirth();
    }

    /**
     * Adds the members, replacing the one already held with the same family id.
     */
    public void addFamilys(List<MemberResponse.MembersEntity> entities) {
        // A null list is ignored and does not create familys.
        if (entities == null) {
            return;
        }
        if (familys == null) {
            familys = new ArrayList<>();
        }
        for (MemberResponse.MembersEntity entity : entities) {
            boolean replaced = false;
            // Linear search by family id, so merging n members into m held ones takes up to n
            // times m comparisons. Entries added earlier in the same call are searched too, so a
            // later duplicate replaces an earlier one: held [id 1], given [id 1, id 2], ends as
            // [new id 1, id 2].
            for (int i = 0; i < familys.size(); i++) {
                if (familys.get(i).getFamilyId() == entity.getFamilyId()) {
                    familys.set(i, entity);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                familys.add(entity);
            }
        }
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWaist() {
        return waist;
    }

    public void setWaist(double waist) {
        this.waist = waist;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean isOptin() {
        return optin;
    }

    public void setOptin(boolean optin) {
        this.optin = optin;
    }

    public String getInscriptionDate() {
        return inscriptionDate;
    }

    public void setInscriptionDate(String inscriptionDate) {
        this.inscriptionDate = inscriptionDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isOldUser() {
        return oldUser;
    }

    public void setOldUser(boolean oldUser) {
        this.oldUser = oldUser;
    }

    public String getParentMail() {
        return parentMail;
    }

    public void setParentMail(String parentMail) {
        this.parentMail = parentMail;
    }

    public String getParentPassword() {
        return parentPassword;
    }

    public void setParentPassword(String parentPassword) {
        this.parentPassword = parentPassword;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAthleteActivityLevel() {
        return athleteActivityLevel;
    }

    public void setAthleteActivityLevel(int athleteActivityLevel) {
        this.athleteActivityLevel = athleteActivityLevel;
    }

    public String getAccessTokenByOther() {
        return accessTokenByOther;
    }

    public void setAccessTokenByOther(String accessTokenByOther) {
        this.accessTokenByOther = accessTokenByOther;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }

    public double getGoalWeight() {
        return goalWeight;
    }

    public void setGoalWeight(double goalWeight) {
        this.goalWeight = goalWeight;
    }

    public int getGoalStep() {
        return goalStep;
    }

    public void setGoalStep(int goalStep) {
        this.goalStep = goalStep;
    }

    public int getGoalKcal() {
        return goalKcal;
    }

    public void setGoalKcal(int goalKcal) {
        this.goalKcal = goalKcal;
    }

    public List<MemberResponse.MembersEntity> getFamilys() {
        return familys;
    }

    /**
     * The given list is stored as it is, so later addFamilys calls change that same list.
     */
    public void setFamilys(List<MemberResponse.MembersEntity> familys) {
        this.familys = familys;
    }

    public List<MemberEntity> getMemberEntities() {
        return memberEntities;
    }

    public void setMemberEntities(List<MemberEntity> memberEntities) {
        this.memberEntities = memberEntities;
    }
}
