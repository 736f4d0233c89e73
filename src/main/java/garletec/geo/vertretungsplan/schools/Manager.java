/*
 * Maps a numeric school id to a new parser: 0 and 1 give the two schools, and any other id gives
 * null.
 */
package garletec.geo.vertretungsplan.schools;

public class Manager {
    public School findSchoolById(int id){
        School s = null;
        switch (id){
            case 0:
                s = new OldenburgGeo();
                break;
            case 1:
                s = new OldenburgHls();
                break;
            default:
                break;
        }
        return s;
    }
}
