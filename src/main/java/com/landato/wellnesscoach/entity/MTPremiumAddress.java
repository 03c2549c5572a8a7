/*
 * Holds a street, city and postal code, and converts them to and from a JSON string with the keys
 * "rue", "ville" and "codepostal". toJSON serializes the current fields. toObject overwrites them
 * from a response string, and any key missing from the response becomes "".
 */
package com.landato.wellnesscoach.entity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPremiumAddress {

    private String rue;
    private String ville;
    private String codepostal;

    /**
     * All three fields start as "", so toJSON never writes a null value.
     */
    public MTPremiumAddress() {
        rue = "";
        ville = "";
        codepostal = "";
    }

    public String getRue() {
        return rue;
    }

    public void setRue(String rue) {
        this.rue = rue;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getCodepostal() {
        return codepostal;
    }

    public void setCodepostal(String codepostal) {
        this.codepostal = codepostal;
    }

    public String toJSON() {

        // Stays "" if building the JSON fails, so callers get an empty string instead of an
        // exception.
        String result = "";

        JSONObject json = new JSONObject();

            try {
                json.put("rue", rue);
                json.put("ville", ville);
                json.put("codepostal", codepostal);
                result = json.toString();
            } catch (JSONException e) {
                Log.e("WellnessCoach", "exception", e);
        }

        return result;
    }

    public void toObject(String response) {

        try {
            // If the response is not valid JSON, this throws before any assignment, so the
            // existing field values are kept and the error is only logged.
            JSONObject json = new JSONObject(response);

            rue = json.has("rue") ? json.getString("rue") : "";
            ville = json.has("ville") ? json.getString("ville") : "";
            codepostal = json.has("codepostal") ? json.getString("codepostal") : "";

        } catch (JSONException e) {
            Log.e("WellnessCoach", "exception", e);
        }
    }

}
