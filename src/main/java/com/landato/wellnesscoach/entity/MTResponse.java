package com.landato.wellnesscoach.entity;

/**
 * An answer to a game question (game_responses table), with the comment shown after it and
 * whether it is right.
 */
public class MTResponse {

    /**
     * Simple answers are neither right nor wrong.
     */
    public enum MTResponseValue {
        MTResponseValueSimple,
        MTResponseValueWrong,
        MTResponseValueCorrect
    }

    private String content;
    private String comment;
    private MTResponseValue value;

    public void setContent(String content) {
        this.content = content;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setValue(MTResponseValue value) {
        this.value = value;
    }
}
