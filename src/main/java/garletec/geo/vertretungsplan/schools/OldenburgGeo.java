/*
 * Scrapes a substitution plan split over several pages, each of which names the next one in its
 * meta refresh tag. downloadData walks these pages from subst_001.htm until the chain leads back
 * to it. For each page, getPage cuts out the date stamp, next link, day title, news table and main
 * table, and getItemsFromTable and getNewsFromInfoTable turn the rows into items appended to the
 * lists inherited from School. The fields nextPage, tempNews and curDay carry state between these
 * steps, and School() must run after mode is set, because it uses mode to choose between the
 * student and teacher address.
 */
package garletec.geo.vertretungsplan.schools;

import java.util.regex.Pattern;

import org.apache.http.HttpResponse;

import garletec.geo.vertretungsplan.R;
import garletec.geo.vertretungsplan.Tools;
import garletec.geo.vertretungsplan.VertretungsplanItem;

//http://vertretungsplan.gymnasium-eversten.de/
public class OldenburgGeo extends School {

    /**
     * downloadData resets both; getPage moves the current target into lastPage and stores the link
     * it found in nextPage.
     */
    String lastPage; //last website-page
    String nextPage; //next website-page
    /**
     * When true, rows are read with one extra column and several columns change meaning; see
     * getItemsFromTable.
     */
    Boolean teacherMode = false; //turn on teacher mode
    /**
     * tempNews holds the news of the page just parsed and is copied into news1 or news2 by
     * downloadData; curDay is the day title of the latest news table without its bracketed part
     * and goes into every item.
     */
    String tempNews, curDay;

    @Override
    public void School() {
        this.schoolName = "Gymnasium Eversten Oldenburg";
        this.url = "http://vertretungsplan.gymnasium-eversten.de/";
        this.teacherUrl = "http://www.teacher-plan.example/plan/";
        this.reqPassword = false;

        // mode 1 switches to the teacher plan; mode is read here, so it has to be set before this
        // method is called.
        if (this.mode == 1) {
            teacherMode = true;
            this.url = teacherUrl;
        }
    }

    @Override
    public boolean downloadData(String lastDate) throws Exception {
        nextPage = "subst_001.htm";
        lastPage = "subst_001.htm";
        String tempPage = "000";

        DownloadManager downloader = new DownloadManager();

        // tempPage starts at "000" so the loop runs at least once. Example with pages 001 and 002:
        // the first pass loads 001, finds link 002 and sets tempPage to "002"; the second loads
        // 002, finds link 001 and ends the loop. A single page linking to itself sets both news1
        // and news2 in one pass.
        while (!tempPage.contains("001")) {
            HttpResponse response = downloader.DownloadHTML(this.url + nextPage, useTimeout);
            String htmlCode = downloader.handleRequest(response);
            getPage(htmlCode);// create Items from website
            // An unchanged date stamp ends the download at once with false; items from the pages
            // parsed so far, this one included, stay in the lists.
            if (this.refreshDate.equals(lastDate))
                return false;
            if (tempPage.equals("000"))
                this.news1 = tempNews;
            // Takes the number from the next link, so "subst_002.htm" gives "002".
            tempPage = nextPage.replace("subst_", "").replace(".htm", "");
            if (tempPage.equals("001"))
                this.news2 = tempNews;
        }
        return true;
    }

    /**
     * Each step finds its block with indexOf, and a missing marker makes substring throw, so a
     * page must contain the date stamp, the refresh tag, the header table, the title div and an
     * "<html>" tag.
     */
    private void getPage(String htmlCode) { //Get out Table
        //Check Version
        int startIndex = htmlCode.indexOf("Stand: ");
        int endIndex = htmlCode.indexOf("</p>", startIndex);
        // Everything between "Stand: " and the next "</p>" is the page's date stamp, which
        // downloadData compares with the previous one.
        this.refreshDate = htmlCode.substring(startIndex, endIndex);
        this.refreshDate = this.refreshDate.replace("Stand: ", "");

        //get next Page link
        startIndex = htmlCode.indexOf("<meta http-equiv=\"refresh\" content=\"14; URL=");
        endIndex = htmlCode.indexOf("\">", startIndex);
        String toBeReplaced = htmlCode.substring(startIndex, endIndex);
        // The prefix includes the 14-second delay literally, so only a refresh tag in exactly this
        // form yields the next link.
        String tempStr = toBeReplaced.replace("<meta http-equiv=\"refresh\" content=\"14; URL=", "");
        tempStr = tempStr.replace("\">", "");
        lastPage = nextPage;
        nextPage = tempStr;

        //get table header
        startIndex = htmlCode.indexOf("<table class=\"mon_head\">");
        endIndex = htmlCode.indexOf("</table>", startIndex);
        toBeReplaced = htmlCode.substring(startIndex, endIndex);
        htmlCode = htmlCode.replace(toBeReplaced, "");

        //get day
        startIndex = htmlCode.indexOf("<div class=\"mon_title\">");
        endIndex = htmlCode.indexOf("</div>", startIndex);
        toBeReplaced = htmlCode.substring(startIndex, endIndex);
        htmlCode = htmlCode.replace(toBeReplaced, "");
        // The title text without its div tag becomes the day string used for the news and for each
        // row's date.
        tempStr = toBeReplaced.replace("<div class=\"mon_title\">", "").replace("</div>", "");

        //Just one time get the news (first page)
        startIndex = htmlCode.indexOf("<table class=\"info\"");
        endIndex = htmlCode.indexOf("</table>", startIndex) + 8;
        // The + 8 takes in the eight characters of "</table>"; a page without an info table sets
        // tempNews to the localized not-available text instead.
        if (startIndex > -1 && endIndex > 0) {
            toBeReplaced = htmlCode.substring(startIndex, endIndex);
            htmlCode = htmlCode.replace(toBeReplaced, "");
            getNewsFromInfoTable(toBeReplaced, tempStr);
        } else
            tempNews = this.context.getString(R.string.not_available);


        //Reduce HTML - OutSource main table
        startIndex = htmlCode.indexOf("<html>");
        endIndex = htmlCode.indexOf("<table class=\"mon_list\"");
        // Removes everything from "<html>" through the end of the mon_list opening tag, so the
        // string now starts with the table's rows.
        endIndex = htmlCode.indexOf(">", endIndex) + 1;
        toBeReplaced = htmlCode.substring(startIndex, endIndex);
        htmlCode = htmlCode.replace(toBeReplaced, "");

        String strTable = htmlCode;
        startIndex = strTable.indexOf("</table>");
        // The tail is dropped from the first remaining "</table>" through "</html>" (7
        // characters), leaving only the rows.
        endIndex = strTable.indexOf("</html>") + 7;
        toBeReplaced = strTable.substring(startIndex, endIndex);
        strTable = strTable.replace(toBeReplaced, "");

        //Cut header
        startIndex = strTable.indexOf("<tr");
        endIndex = strTable.indexOf("</tr>", startIndex);
        // The first row is the column header; its text up to, but not including, "</tr>" is
        // dropped so it is not read as an item.
        if(startIndex > -1 && endIndex > -1) {
            toBeReplaced = strTable.substring(startIndex, endIndex);
            strTable = strTable.replace(toBeReplaced, "");
        }
        getItemsFromTable(strTable, tempStr);
    }

    //Build a list of timetable items from the table
    private void getItemsFromTable(String htmlTableCode, String date) {
        boolean finished = false;
        // finished stops the loop when "<tr" still occurs but no "<tr class" row is left.
        while (htmlTableCode.contains("<tr") && !finished) {
            final int columns = 10;

            String cSchoolClass = ""; //Klasse(n)
            String cHour = ""; //Stunde(n)
            String cSubject = ""; //Fach
            String cRoom = ""; //Raum
            String cType = ""; //Vertr.-Art
            String cNewSubject = "";    //Vertr.-Fach
            String cNewRoom = "";   //Vertr.-Raum
            String cFrom = "";  //Von
            String cTo = "";    //Bis
            String cText = "";  //Text
            String cTeacher = "";   //Lehrer
            String cNewTeacher = "";    //Vertr.-Lehrer

            // These cleanups repeat on every pass but change nothing after the first; "#" is
            // dropped and "???" becomes "N.A.".
            htmlTableCode = htmlTableCode.replace("<span style=\"color: #010101\">", "");
            htmlTableCode = htmlTableCode.replace("</span>", "");
            htmlTableCode = htmlTableCode.replace("&nbsp;", "");
            htmlTableCode = htmlTableCode.replace("#", "").replace("???", "N.A.");

            int startIndex = htmlTableCode.indexOf("<tr class",0);
            if (startIndex > -1) {
                int endIndex = htmlTableCode.indexOf("</tr>", startIndex) + 5;
                String item = htmlTableCode.substring(startIndex, endIndex);
                // Pattern.quote makes the row text match literally, and replaceFirst removes only
                // this row, so an identical later row is still read.
                htmlTableCode = htmlTableCode.replaceFirst(Pattern.quote(item), "");
                int count = columns;
                if (teacherMode)
                    count++;
                for (int i = 0; i < count; i++) {
                    // Each cell is reached by removing the next two tags. Example: from "<tr
                    // class="x"><td>5a</td><td>3</td>", column 0 strips "<tr class="x">" and
                    // "<td>" and reads "5a"; once "5a" is removed, column 1 strips "</td>" and
                    // "<td>" and reads "3".
                    for (int i2 = 0; i2 < 2; i2++) {
                        startIndex = item.indexOf("<", 0);
                        endIndex = item.indexOf(">", startIndex) + 1;
                        String toBeReplaced = item.substring(startIndex, endIndex);
                        item = item.replaceFirst(toBeReplaced, "");
                    }
                    startIndex = 0;
                    // The cell value is the text before the next "<"; an empty cell gives an empty
                    // string.
                    endIndex = item.indexOf("<");
                    String toBeReplaced = item.substring(startIndex, endIndex);
                    switch (i) {
                        case 0: //Klasse(n)
                            cSchoolClass = toBeReplaced;
                            break;
                        case 1: //Stunde(n)
                            cHour = toBeReplaced;
                            break;
                        case 2: //Fach
                            cSubject = toBeReplaced;
                            break;
                        case 3: //Raum
                            // In teacher mode the columns run class, hour, subject, teacher,
                            // substitute teacher, substitute subject, substitute room, type, from,
                            // to, text, so indexes 3, 4 and 7 to 10 map differently and the room
                            // stays empty.
                            if (teacherMode)
                                cTeacher = toBeReplaced;
                            else
                                cRoom = toBeReplaced;
                            break;
                        case 4: //Art
                            if (teacherMode)
                                cNewTeacher = toBeReplaced;
                            else
                                cType = toBeReplaced;
                            break;
                        case 5: //Vertr. Fach
                            cNewSubject = toBeReplaced;
                            break;
                        case 6: //Vertr.-Raum
                            cNewRoom = toBeReplaced;
                            break;
                        case 7: //Von
                            if (teacherMode)
                                cType = toBeReplaced;
                            else
                                cFrom = toBeReplaced;
                            break;
                        case 8: //Bis
                            if (teacherMode)
                                cFrom = toBeReplaced;
                            else
                                cTo = toBeReplaced;
                            break;
                        case 9: //Text
                            if (teacherMode)
                                cTo = toBeReplaced;
                            else
                                cText = toBeReplaced;
                            break;
                        case 10: //Text (teacher mode only)
                            if (teacherMode)
                                cText = toBeReplaced;
                            break;
                        default:
                            break;
                    }
                    item = item.replaceFirst(Pattern.quote(toBeReplaced), "");
                }

                // A row whose type contains "Entfall" gets its original room as its new room.
                if (cType.contains("Entfall"))
                    cNewRoom = cRoom;
                if (cHour.isEmpty()) //Displays --- if hour is empty
                    cHour = "---";
                // From and to each get a leading space and the localized word, so a plain "3"
                // becomes " <from-word> 3".
                if (!cFrom.isEmpty())
                    cFrom = " " + context.getString(R.string.from) + " " + cFrom;
                if (!cTo.isEmpty())
                    cTo = " " + context.getString(R.string.to) + " " + cTo;

                //Remove the bracket part and keep the day only
                if (date.contains("(") && date.contains(")")) {
                    startIndex = date.indexOf("(");
                    endIndex = date.indexOf(")") + 1;
                    String toBeReplaced = date.substring(startIndex, endIndex);
                    date = date.replace(toBeReplaced, "");
                }
                // With the bracket part gone, the second word is kept: "first second (third)"
                // became "first second ", the start moves past the first space, and "second"
                // remains. Because date is overwritten, later rows start from "second", which has
                // no space, so start is 0, both end searches fail and the whole word is kept.
                startIndex = date.indexOf(" ") + 1;
                endIndex = date.indexOf(" ", startIndex);
                if(endIndex < startIndex)
                    endIndex = date.indexOf("(");
                if(endIndex < startIndex)
                    endIndex = date.length();
                date = date.substring(startIndex, endIndex);
                // Both subjects are expanded through the subject arrays; curDay comes from the
                // last news table read, not from this page's title.
                vItems.add(new VertretungsplanItem(cSchoolClass, cHour, getFullSubject(cSubject), cRoom, cType, getFullSubject(cNewSubject), cNewRoom, cFrom, cTo, cText, cTeacher, cNewTeacher, date, context.getString(R.string.moved), curDay, false));
            } else
                finished = true;
        }
    }

    //converts a short subject to a long one
    private String getFullSubject(String old) {
        // subject_short and subject_long are used as parallel arrays: the short code's index
        // selects the long name, and an unknown code is returned unchanged.
        String[] subjectLong = context.getResources().getStringArray(R.array.subject_long);
        int i = findSubjectIndex(old);
        if (i > -1)
            return subjectLong[i];
        else
            return old;
    }

    private int findSubjectIndex(String subj) {
        String[] subjectShort = context.getResources().getStringArray(R.array.subject_short);
        // Linear search returns the index of the first exact, case-sensitive match, or -1.
        for (int i = 0; i < subjectShort.length; i++){
            if (subjectShort[i].equals(subj))
                return i;
        }
        return -1;
    }

    //read out news
    public void getNewsFromInfoTable(String rawInfoCode, String day) {
        // News is read only for a title without brackets or for the first page of a day ("Seite
        // 1"), so later pages of the same day add no news items.
        if (!day.contains("(") || day.contains("Seite 1")) {
            String line = "";
            String tempString = day;
            if (day.contains("(")) {
                int startIndex = day.indexOf("(");
                int endIndex = day.indexOf(")")+1;
                String toBeReplaced = day.substring(startIndex, endIndex);
                day = day.replace(toBeReplaced, "");
            }
            curDay = day;
            tempNews = "";

            tempString = rawInfoCode;
            tempString = tempString.replace("<table class=\"info\" >", ""); //remove useless code
            tempString = tempString.replace("</table>", "");
            tempString = tempString.replace("<tr class=\"info\"><th class=\"info\" align=\"center\" colspan=\"2\">Nachrichten zum Tag</th></tr>", "");
            // Non-breaking spaces become ":" plus a newline, and every "." gets a trailing space,
            // before rows are split.
            tempString = tempString.replace("&nbsp;", ":\n"); //Formatting
            tempString = tempString.replace(".", ". ");

            //Create items news
            while(tempString.contains("<tr")) {
                int startIndex = tempString.indexOf("<tr");
                int endIndex = tempString.indexOf("</tr>", startIndex) + 5;
                line = tempString.substring(startIndex, endIndex);
                // replace removes every copy of this row at once, so identical rows yield one news
                // item.
                tempString = tempString.replace(line, "");
                line = line.replace("<br>", "\n");
                // Each found tag is removed wherever it occurs until no "<" is left; "<br>" has
                // already become a newline.
                while(line.contains("<")) {
                    startIndex = line.indexOf("<");
                    endIndex = line.indexOf(">", startIndex)+1;
                    String toBeReplaced = line.substring(startIndex, endIndex);
                    line = line.replace(toBeReplaced, "");
                }
                // Each news row becomes an item tagged with the day, without its bracketed part.
                iItems.add(new Tools.InfoItem(day, line));
            }
        }
    }
}
