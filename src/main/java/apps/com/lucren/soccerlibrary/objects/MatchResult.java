/*
 * Holds a finished match and splits its score string into home, away and penalty parts when asked.
 */
package apps.com.lucren.soccerlibrary.objects;

public class MatchResult {
    public String teamHome;
    public String teamAway;
    public String date;
    public String score;
    public String competition;
    public int homePhotoId;
    public int awayPhotoId;

    public MatchResult(String homeTeam, String awayTeam, String scheduledFor, String score,
        String competition, int homePhotoId, int awayPhotoId) {

        this.teamHome = homeTeam;
        this.teamAway = awayTeam;
        this.date = scheduledFor;
        this.score = score;
        this.competition = competition;
        this.homePhotoId = homePhotoId;
        this.awayPhotoId = awayPhotoId;
    }


    public String getScoreHome(){
        return this.score.split("-")[0];
    }

    /**
     * Expects a score containing '-': "2-1" gives "1"; for "1-1/p.4-3" the dash split gives
     * "1/p.4", cut at '/' to "1".
     */
    public String getScoreAway(){ return this.score.split("-")[1].split("/")[0];
    }

    /**
     * For "1-1/p.4-3" this returns "Penalties: 4-3"; without "/p." it returns an empty string.
     */
    public String getScorePenalties(){
        if (this.score.contains("/p.")) {
            return this.score.split("/")[1].replace("p.", "Penalties: ");
        }else{
            return "";
        }
    }

}
