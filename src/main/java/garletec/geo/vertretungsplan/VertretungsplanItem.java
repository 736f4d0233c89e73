/*
 * Holds one substitution entry. The constructor derives, from the kind text, the picture code, the
 * drawable id and the two display lines used by MainListFragment. containsFilter decides whether
 * the entry passes a filter string by searching the classes, the kind and both teacher fields.
 */
package garletec.geo.vertretungsplan;

/**
 * Ein Eintrag des Vertretungsplans samt den für die Liste aufbereiteten Texten und dem Bildtyp.
 */
public class VertretungsplanItem {
    private String schoolClasses = "";
    private String hour = "";
    private String subject = "";
    private String room = "";
    private String kindOf = "";
    private String newSubject = ""; // falls das Fach nicht Entfält, dann beinhaltet dieser String ein Fach
    private String newRoom = "";
    private String from = "";
    private String to = "";
    private String info = "";
    private String teacher = "";
    private String newTeacher = "";
    private String day = "";
    private String moved = "";
    private String time = "";
    private String date = "";
    private String firstText = "";
    private String secondText = "";
    /**
     * Kind code from MainListFragment's constants, chosen in the constructor together with
     * pictureID.
     */
    private int picture;
    private int pictureID;

    /**
     * kindOf, to and from are dereferenced directly, so passing null for them throws. The display
     * lines use the day parameter, because the day field is only assigned later.
     */
    public VertretungsplanItem(String schoolClasses, String hour, String subject, String room,
                               String kindOf, String newSubject, String newRoom, String from, String to,
                               String info, String teacher, String newTeacher, String day, String moved,
                               String date, Boolean isRcvd) {
        this.schoolClasses = schoolClasses;
        this.hour = hour;
        this.subject = subject;
        this.newSubject = newSubject;
        this.room=room;
        this.date=date;
        this.kindOf=kindOf;
        // Art der Änderung bestimmt Bild und Anzeigetexte
        if (kindOf.contains("Entfall")) {
            picture = MainListFragment.ENTFALL;
            pictureID=R.drawable.entfall;
            // "Analysis Entfall"
            secondText = day+", "+hour+" Stunde";
            firstText = subject + " entfall";
        } else if(kindOf.contains("Raum-Vtr.")) {
            picture=MainListFragment.RAUMVTR;
            pictureID=R.drawable.raum_vtr;
            secondText = day+", "+hour+" Stunde";
            firstText = newSubject+" in Raum "+newRoom;
        } else if (kindOf.contains("Vertretung") || kindOf.contains("Betreuung") || kindOf.contains("Statt-Vertretung")) {
            picture=MainListFragment.VERTRETUNG;
            pictureID=R.drawable.vertretung;
            secondText = day+", "+hour+" Stunde";
            // Example: subject M, newSubject D, day Montag and hour 3 give firstText "M Vertretung
            // durch D" and secondText "Montag, 3 Stunde". When the two subjects are equal, the
            // "durch" part is dropped.
            if (newSubject.equals(subject)) {
                firstText = subject + " Vertretung";
            } else {
                firstText = subject + " Vertretung durch " + newSubject;
            }
        } else if (kindOf.contains("Verlegung")) {
            picture=MainListFragment.VERLEGUNG;
            pictureID=R.drawable.verlegung;
            firstText=subject+" von "+ from+" verlegt";
            secondText=day+", "+hour+" Stunde";
        } else if (kindOf.contains("Tausch") || kindOf.contains("tausch")) {
            picture=MainListFragment.TAUSCH;
            // The kind text itself is placed between the two subjects.
            firstText=subject+" "+kindOf+" mit "+newSubject;
            secondText=day+", "+hour+" Stunde";
            pictureID=R.drawable.tausch;
        } else {
            pictureID=R.drawable.undefined;
            picture=MainListFragment.UNDEFINED;
            // Unrecognised kinds keep their raw text in quotes after the subject and get the
            // undefined picture.
            firstText = subject + " \"" + kindOf + "\"";
            secondText = day + ", " + hour + " Stunde";
        }
        this.newRoom = newRoom;
        this.from = from;
        this.to = to;
        this.info = info;
        this.teacher = teacher;
        this.newTeacher = newTeacher;
        this.day = day;
        // moved is kept only when the entry has a from or to value; otherwise it stays empty.
        if (!to.isEmpty() || !from.isEmpty()) {
            this.moved = moved;
        }
        // Received entries use the full day, and others use its first two characters: Montag with
        // hour 3 gives "Mo, 3". A day shorter than two characters throws
        // StringIndexOutOfBoundsException here.
        if(isRcvd){
            time=day+", "+hour;
        } else {
            time=day.substring(0,2)+", "+hour;
        }
    }
    /**
     * A case-sensitive substring match across four fields. An empty filter matches every entry.
     */
    public boolean containsFilter(String filterString){
        //gib bool zurück, ob mit diesem filterString das item weitergeführt werden darf
        return
                schoolClasses.contains(filterString) ||
                kindOf.contains(filterString) ||
                teacher.contains(filterString)||
                newTeacher.contains(filterString);
    }

    public int getPictureID(){
        return pictureID;
    }
    public String getSchoolClasses() {
        return schoolClasses;
    }

    public String getHour() {
        return hour;
    }

    public String getSubject() {
        return subject;
    }

    public String getRoom() {
        return room;
    }

    public String getKindOf() {
        return kindOf;
    }

    public String getNewSubject() {
        return newSubject;
    }

    public String getNewRoom() {
        return newRoom;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getInfo() {
        return info;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getNewTeacher() {
        return newTeacher;
    }

    public String getDay() {
        return day;
    }

    public String getMoved() {
        return moved;
    }

    public String getFirstText(){
        return firstText;
    }

    public String getSecondText() {
        return secondText;
    }
    public String getTime(){
        return time;
    }
    public int getPicture(){
        return picture;
    }

}
