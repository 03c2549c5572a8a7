/*
 * Holds where one dashboard card sits for a user: elementId says which card, order its rank and
 * actif whether it is shown. Values come in through setters with no checks.
 */
package com.landato.wellnesscoach.entity;

/**
 * The place of one dashboard card (element) for a user: its order and whether it is shown.
 */
public class MTDashboardPosition {

    private int idPosition;
    /**
     * A plain int rank; nothing here keeps ranks unique or without gaps among one user's cards.
     */
    private int order;
    private String name;
    private String userId;
    private int elementId;
    private boolean actif;

    public int getIdPosition() {
        return idPosition;
    }

    public void setIdPosition(int idPosition) {
        this.idPosition = idPosition;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public boolean isActif() {
        return actif;
    }

    public void setActif(boolean actif) {
        this.actif = actif;
    }
}
