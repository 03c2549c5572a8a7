/*
 * Wraps a result made of a code string, a message of any type and a list of DataBean entries, each
 * holding weight, step, sleep, calorie and nutrient values with a member id. The class does no
 * parsing or checking of its own, and getData returns null until setData is called.
 */
package com.landato.wellnesscoach.entity;

import java.util.List;

public class TargetEntity {

    private String code;
    /**
     * message is typed Object, so callers must check its runtime type before using it as text.
     */
    private Object message;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * As a static nested class, DataBean can be created without a TargetEntity instance.
     */
    public static class DataBean {

        /**
         * The numeric fields default to 0, so an unset value cannot be told apart from a real
         * zero.
         */
        private int Id;
        private double Weight;
        private int Step;
        private int Sleep;
        private int Kcal;
        private double Protein;
        private double Fat;
        private double Fiber;
        private double Carbs;
        private double Sodium;
        /**
         * MemberId is an int here, while MTWeight keeps its member id as a string.
         */
        private int MemberId;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public double getWeight() {
            return Weight;
        }

        public void setWeight(double Weight) {
            this.Weight = Weight;
        }

        public int getStep() {
            return Step;
        }

        public void setStep(int Step) {
            this.Step = Step;
        }

        public int getSleep() {
            return Sleep;
        }

        public void setSleep(int Sleep) {
            this.Sleep = Sleep;
        }

        public int getKcal() {
            return Kcal;
        }

        public void setKcal(int Kcal) {
            this.Kcal = Kcal;
        }

        public double getProtein() {
            return Protein;
        }

        public void setProtein(double Protein) {
            this.Protein = Protein;
        }

        public double getFat() {
            return Fat;
        }

        public void setFat(double Fat) {
            this.Fat = Fat;
        }

        public double getFiber() {
            return Fiber;
        }

        public void setFiber(double Fiber) {
            this.Fiber = Fiber;
        }

        public double getCarbs() {
            return Carbs;
        }

        public void setCarbs(double Carbs) {
            this.Carbs = Carbs;
        }

        public double getSodium() {
            return Sodium;
        }

        public void setSodium(double Sodium) {
            this.Sodium = Sodium;
        }

        public int getMemberId() {
            return MemberId;
        }

        public void setMemberId(int MemberId) {
            this.MemberId = MemberId;
        }
    }
}
