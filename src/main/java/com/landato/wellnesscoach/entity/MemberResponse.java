package com.landato.wellnesscoach.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the familyAccount services, read with Gson: a code ("SUCCESS" or "FAIL") and the
 * family members of the account.
 */
public class MemberResponse {

    private String code;
    private List<MembersEntity> data;

    public String getCode() {
        return code;
    }

    public List<MembersEntity> getData() {
        return data;
    }

    /**
     * One family member. The field names are the JSON keys of the server's member objects; the
     * family table keeps the id, member id, name, date, birthday and relation, so a member read
     * from it has no size (0) and no gender (""), as the scale's user list reads them.
     */
    public static class MembersEntity implements Serializable {

        private int familyId;
        private int memberId;
        private String date;
        private String familyUserName;
        private int age;
        private Integer size = 0;
        private double weight;
        private int athleteLevel;
        private String gender = "";
        private String birthday;
        private String relation;
        private boolean selector;

        public MembersEntity() {
        }

        public MembersEntity(int familyId, int memberId, String date, String familyUserName, int age, int size,
                             double weight, int athleteLevel, String gender, String birthday, String relation) {
            this.familyId = familyId;
            this.memberId = memberId;
            this.date = date;
            this.familyUserName = familyUserName;
            this.age = age;
            this.size = size;
            this.weight = weight;
            this.athleteLevel = athleteLevel;
            this.gender = gender;
            this.birthday = birthday;
            this.relation = relation;
        }

        public int getFamilyId() {
            return familyId;
        }

        public void setFamilyId(int familyId) {
            this.familyId = familyId;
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

        public String getFamilyUserName() {
            return familyUserName;
        }

        public void setFamilyUserName(String familyUserName) {
            this.familyUserName = familyUserName;
        }

        public int getAge() {
            return age;
        }

        public Integer getSize() {
            return size;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public int getAthleteLevel() {
            return athleteLevel;
        }

        public String getGender() {
            return gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getRelation() {
            return relation;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }

        public boolean isSelector() {
            return selector;
        }

        public void setSelector(boolean selector) {
            this.selector = selector;
        }
    }
}
