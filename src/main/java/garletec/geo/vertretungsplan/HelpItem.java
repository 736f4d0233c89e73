/*
 * Holds one help entry: a headline resource id, an image resource id and either a text resource id
 * or a literal text. Whichever constructor is not used leaves its text field at its default,
 * textID 0 or text null.
 */
package garletec.geo.vertretungsplan;

public class HelpItem {

    private int headlineID;
    private int textID;
    private int imageID;
    private String text;

    public HelpItem(int headlineID, int textID, int imageID) {
        this.headlineID = headlineID;
        this.textID = textID;
        this.imageID = imageID;
    }

    public HelpItem(int headlineID, String text, int imageID) {
        this.headlineID = headlineID;
        this.imageID = imageID;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getTextID() {
        return textID;
    }

    public int getImageID() {
        return imageID;
    }

    public int getHeadlineID() {
        return headlineID;
    }
}
