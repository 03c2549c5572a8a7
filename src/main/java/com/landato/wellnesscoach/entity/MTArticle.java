/*
 * Holds one article's fields, filled only through setters, and supplies a comparator that sorts
 * articles by id, highest first.
 */
package com.landato.wellnesscoach.entity;

import java.util.Comparator;

/**
 * A coaching article (content table) in the user's language.
 */
public class MTArticle {

    private int id;
    private int categoryId;
    private String contentType;
    private String title;
    private String content;
    private String target;

    public void setId(int id) {
        this.id = id;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Orders articles by id, highest first.
     */
    public class MTArticleOrderDESC implements Comparator<MTArticle> {
        /**
         * Being an inner class, an instance of this comparator is created from an existing
         * MTArticle instance.
         */
        @Override
        public int compare(MTArticle first, MTArticle second) {
            // Swapping the arguments to Integer.compare gives descending order without the
            // overflow a subtraction could hit: ids 3 and 7 give compare(7, 3) = 1, so 7 sorts
            // first.
            return Integer.compare(second.id, first.id);
        }
    }
}
