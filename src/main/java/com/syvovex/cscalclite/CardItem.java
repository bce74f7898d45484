/*
 * Holds the drawable resource id shown on one theme card.
 */
package com.syvovex.cscalclite;

public class CardItem {

    int imageResId;

    public CardItem(int imageResId) {
        this.imageResId = imageResId;
    }

    public int getImageResId() { return imageResId; }
}
