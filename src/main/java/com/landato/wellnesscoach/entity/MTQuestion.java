/*
 * Models a quiz question as text, a kind from MTQuestionType, a list of MTResponse choices and the
 * chosen response. A new question defaults to the ABC kind, with no text, no choices and nothing
 * selected.
 */
package com.landato.wellnesscoach.entity;

import java.util.ArrayList;

public class MTQuestion {

    public enum MTQuestionType {
        MTQuestionTypeSimple,
        MTQuestionTypeTrueFalse,
        MTQuestionTypeABC
    }

    private String content;
    private MTQuestionType type;
    private ArrayList<MTResponse> responses;
    /**
     * Starts at -1 and holds that value until setSelectedResponse is called.
     */
    private int selectedResponse;

    public MTQuestion() {
        content = "";
        type = MTQuestionType.MTQuestionTypeABC;
        // Starts as an empty list rather than null, so callers can add choices right away.
        responses = new ArrayList<>();
        selectedResponse = -1;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MTQuestionType getType() {
        return type;
    }

    public void setType(MTQuestionType type) {
        this.type = type;
    }

    public ArrayList<MTResponse> getResponses() {
        return responses;
    }

    public void setResponses(ArrayList<MTResponse> responses) {
        this.responses = responses;
    }

    public int getSelectedResponse() {
        return selectedResponse;
    }

    public void setSelectedResponse(int selectedResponse) {
        this.selectedResponse = selectedResponse;
    }
}
