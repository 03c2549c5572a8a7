package com.landato.wellnesscoach.entity;

/**
 * A premium content entry (premium_content table): title and text in the user's language.
 */
public class MTPremiumQuestion {

    private String title;
    private String content;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
