/*
 * Pairs a ranking position with the number of diamonds awarded for it.
 */
package com.lorrodex.teritorio.data.models;

public class StatsAward {

    private int position;
    private int diamonds;

    public int getDiamonds() {
        return diamonds;
    }

    public int getPosition() {
        return position;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
