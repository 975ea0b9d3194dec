/*
 * Holds one text value per team side, both starting empty.
 */
package com.raldaria.model;

public class FormationsCoaches {
    public String leftTeam;
    public String rightTeam;

    public FormationsCoaches() {
        leftTeam = "";
        rightTeam = "";
    }
}
