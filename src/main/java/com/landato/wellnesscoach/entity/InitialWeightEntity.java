package com.landato.wellnesscoach.entity;

/**
 * Reply of the initial weight service, read with Gson: the weight and the date it was set.
 */
public class InitialWeightEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The initial weight and its date, both as the server sends them.
     */
    public static class Data {

        private String weight;
        private String date;

        public String getWeight() {
            return weight;
        }

        public String getDate() {
            return date;
        }
    }
}
