package com.landato.wellnesscoach.entity;

/**
 * Reply of the customized meals service, read with Gson: a code and the six meal settings.
 */
public class MealResponse {

    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * The setting of each of the six meals of a day, as the server stores it.
     */
    public static class Data {

        private String meal1;
        private String meal2;
        private String meal3;
        private String meal4;
        private String meal5;
        private String meal6;

        public String getMeal1() {
            return meal1;
        }

        public String getMeal2() {
            return meal2;
        }

        public String getMeal3() {
            return meal3;
        }

        public String getMeal4() {
            return meal4;
        }

        public String getMeal5() {
            return meal5;
        }

        public String getMeal6() {
            return meal6;
        }
    }
}
