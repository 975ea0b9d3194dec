/*
 * One substitution row holding the minute and the incoming and outgoing player for each side as
 * text, so either side can stay as empty strings.
 */
package com.raldaria.model;

public class Substitution {

    public String leftTeamMin;
    public String leftTeamPlayerIn;
    public String leftTeamPlayerOut;
    public String rightTeamMin;
    public String rightTeamPlayerIn;
    public String rightTeamPlayerOut;

    public Substitution() {
        leftTeamMin = "";
        leftTeamPlayerIn = "";
        leftTeamPlayerOut = "";
        rightTeamMin = "";
        rightTeamPlayerIn = "";
        rightTeamPlayerOut = "";
    }

}
