/*
 * One row of a league table with every column held as a String and no arithmetic done here; the
 * constructor's diff parameter is stored as goaldiff.
 */
package apps.com.lucren.soccerlibrary.objects;

public class TableTeam {
    public String team;
    public String played;
    public String win;
    public String draw;
    public String loss;
    public String forward;
    public String against;
    public String goaldiff;
    public String points;

    public TableTeam(String team, String played, String win, String draw, String loss, String forward,
                     String against, String diff, String points){
        this.team = team;
        this.played = played;
        this.win = win;
        this.draw = draw;
        this.loss = loss;
        this.forward = forward;
        this.against = against;
        this.goaldiff = diff;
        this.points = points;
    }
}
