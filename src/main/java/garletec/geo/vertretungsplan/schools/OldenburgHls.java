/*
 * Scrapes a password-protected substitution plan organized by calendar week. downloadData fetches
 * the weekly page for the current and the next week with the stored credentials, hands each page
 * to usePage, then reads the date stamp from a separate navigation page. usePage splits a page
 * into tables, each preceded by a bold day heading. News tables go to parseInfoTable and change
 * tables to parseTable, which build one item per row into the lists inherited from School. The
 * lastDate field carries the latest heading from usePage to the news items.
 */
package garletec.geo.vertretungsplan.schools;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;

import garletec.geo.vertretungsplan.Tools;
import garletec.geo.vertretungsplan.VertretungsplanItem;

//http://vertretungsplan.hls-ol.de/
public class OldenburgHls extends School {

    String headerUrl;
    /**
     * Text of the most recent bold heading before a table; usePage sets it and
     * buildInfoItemFromRow reads it.
     */
    String lastDate;

    @Override
    public void School() {
        this.schoolName = "Helene-Lange-Schule Oldenburg";
        this.url = "http://vertretungsplan.hls-ol.de/";
        this.headerUrl = "http://vertretungsplan.hls-ol.de/frames/navbar.htm";
        this.reqPassword = true;
    }

    /**
     * Returns true once all three pages load, whatever the date stamp; a failed request or non-200
     * status throws instead.
     */
    @Override
    public boolean downloadData() throws Exception {
        //create items for 2 weeks
        Calendar calendar = Calendar.getInstance();
        DownloadManager downloader = new DownloadManager();

        for (int i = 0; i<= 1; i++) {
            String week;
            // add shifts the same calendar by i weeks, 0 and then 1, so the two passes cover this
            // week and the next. Example: week 9 gives "09", then "10".
            calendar.add(Calendar.WEEK_OF_YEAR, i);
            int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
            // Format week: 09, so add a 0 if number has only 1 char
            if (weekOfYear < 10)
                week = "0" + weekOfYear;
            else
                week = Integer.toString(weekOfYear);

            HttpResponse response = downloader.DownloadSecuredHTML(url+week+"/w/w00000.htm", this.username, this.password, this.useTimeout);
            String htmlCode = downloader.handleRequest(response);
            usePage(htmlCode);
        }
        //download refresh date
        HttpResponse response = downloader.DownloadSecuredHTML(headerUrl, this.username, this.password, this.useTimeout);
        this.refreshDate = getRefreshDate(downloader.handleRequest(response));
        return true;
    }

    /**
     * The + 7 skips "Stand:" and the one character after it; the stamp runs to the next "<".
     */
    private String getRefreshDate(String webCode) {
        //check version
        int startIndex = webCode.indexOf("Stand:")+7;
        int endIndex = webCode.indexOf("<",startIndex);
        return webCode.substring(startIndex, endIndex);
    }

    private void usePage(String htmlCode) {
        //remove useless chars
        htmlCode = htmlCode.replace("<p>","");
        htmlCode = htmlCode.replace("&nbsp;","");
        // Parentheses are stripped from the whole page before any table is parsed.
        htmlCode = htmlCode.replace("(","");
        htmlCode = htmlCode.replace(")","");

        //Cut header
        int startIndex = 0;
        // Everything up to the end of "<div id="vertretung">" (21 characters) is treated as header
        // and removed.
        int endIndex = htmlCode.indexOf("<div id=\"vertretung\">") + 21;
        String toBeReplaced = htmlCode.substring(startIndex, endIndex);
        htmlCode = htmlCode.replace(toBeReplaced,"");

        // Every link is removed together with its text, and afterwards the "|" separators are
        // dropped.
        while (htmlCode.contains("<a")) {
            startIndex = htmlCode.indexOf("<a");
            endIndex = htmlCode.indexOf("</a>", startIndex)+4;
            toBeReplaced = htmlCode.substring(startIndex,endIndex);
            htmlCode = htmlCode.replace(toBeReplaced, "");
        }
        htmlCode = htmlCode.replace("|", "");

        //Cut bottom part
        startIndex = htmlCode.lastIndexOf("</table>")+8;
        endIndex = htmlCode.length();
        toBeReplaced = htmlCode.substring(startIndex, endIndex);
        htmlCode = htmlCode.replace(toBeReplaced, "");

        // Order matters: "???" becomes "Keine Ang." before the remaining "?" are deleted, because
        // the other order would erase the triple mark first.
        htmlCode = htmlCode.replace("???","Keine Ang.");
        htmlCode = htmlCode.replace("?","");

        Boolean isFinished = false;
        //Create items
        while (htmlCode.contains("<table") && !isFinished) {
            startIndex = htmlCode.indexOf("<table");
            endIndex = htmlCode.indexOf("</table>", startIndex)+8;

            //Cutoff the raw date
            String rawDate = "";
            // A table's heading is the last "<b>...</b>" before it; after the table is handled,
            // that heading is removed everywhere so the next table does not take it again, and
            // with no heading rawDate stays empty and lastDate keeps its previous value.
            int tmpStart = htmlCode.lastIndexOf("<b>", startIndex);
            if(tmpStart > -1) {
                int tmpEnd = htmlCode.indexOf("</b>", tmpStart) + 4;
                rawDate = htmlCode.substring(tmpStart, tmpEnd);
                this.lastDate = rawDate.replace("<b>", "").replace("</b>", "");
            }
            toBeReplaced = htmlCode.substring(startIndex,endIndex);

            // Info tables go to parseInfoTable, tables saying changes are not released or none
            // exist add nothing, and every other table is parsed as changes; when no table can be
            // cut, the loop ends.
            if(!toBeReplaced.isEmpty() && startIndex > -1 && endIndex > -1) {
                //Its a info table
                if(toBeReplaced.contains("Nachrichten zum Tag")) {
                    //remove useless tags
                    toBeReplaced = toBeReplaced.replace("<b>", "");
                    toBeReplaced = toBeReplaced.replace("</b>", "");
                    //Build info table
                    parseInfoTable(toBeReplaced);
                }
                //No timetable changes found
                else if(toBeReplaced.contains("Vertretungen sind nicht freigegeben"));
                //Its no normal table (just for date information)
                else if(toBeReplaced.contains("Nachrichten zum Tag"));
                else if(toBeReplaced.contains("Keine Vertretungen"));

                else {
                    //remove useless tags
                    toBeReplaced = toBeReplaced.replace("<b>", "");
                    toBeReplaced = toBeReplaced.replace("</b>", "");
                    //Build timetable
                    parseTable(toBeReplaced);
                }
                htmlCode = htmlCode.replaceFirst(Pattern.quote(toBeReplaced), "");
            }
            else
                isFinished = true;
            //remove the used date
            htmlCode = htmlCode.replace(rawDate, "");
        }
    }

    //generate a item list from the InfoTable
    private void parseInfoTable(String htmlTable) {
        String row;
        String htmlCode = htmlTable;

        // Only rows opened by a bare "<tr>" are read, and the heading row with "Nachrichten zum
        // Tag" is skipped; replace removes all copies of a row, so identical rows give one item.
        while (htmlCode.contains("<tr>")) {
            int startIndex = htmlCode.indexOf("<tr>");
            int endIndex = htmlCode.indexOf("</tr>", startIndex) + 5;
            row = htmlCode.substring(startIndex, endIndex);

            if (!row.contains("Nachrichten zum Tag"))
                buildInfoItemFromRow(row);
            htmlCode = htmlCode.replace(row, "");
        }
    }

    //generate an item list from an timetable-changes table
    private void parseTable(String htmlTable) {
        String row;
        String htmlCode = htmlTable;

        // Every "<tr" row, with or without attributes, is passed on; replaceFirst with a quoted
        // pattern removes only that row.
        while (htmlCode.contains("<tr")) {
            int startIndex = htmlCode.indexOf("<tr");
            int endIndex = htmlCode.indexOf("</tr>", startIndex)+5;
            row = htmlCode.substring(startIndex, endIndex);
            buildItemFromRow(row);
            htmlCode = htmlCode.replaceFirst(Pattern.quote(row),"");
        }
    }

    //Create an timetable item from an timetable-changes row
    private void buildItemFromRow(String tableRow) {
        String row = tableRow;
        String toBeReplaced;
        boolean reachedEnd = false;
        String classes = "";
        String date = "";
        String hour = "";
        String newTeacher = "";
        String oldTeacher = "";
        String subject = "";
        String to = "";
        String kind = "";
        String info = "";
        String room = "";


        // Ten cells are read by stripping two tags and taking the text up to the next "<", in this
        // order: classes, date, hour, new teacher, subject, room, old teacher, to, kind, info.
        for(int i = 0; i <= 9; i++) {
            for (int i2 = 0; i2 <= 1; i2++) {
                int startIndex = row.indexOf("<");
                int endIndex = row.indexOf(">", startIndex) + 1;
                toBeReplaced = row.substring(startIndex, endIndex);
                row = row.replaceFirst(toBeReplaced,"");
            }

            int startIndex = 0;
            int endIndex = row.indexOf("<");
            // When no "<" is left, the row had fewer cells than expected, and reachedEnd keeps it
            // from becoming an item.
            if(endIndex >-1) {
                toBeReplaced = row.substring(startIndex, endIndex).replace("<", "").replace(">", "");
                switch (i) {
                    case 0:
                        classes = toBeReplaced;
                        break;
                    case 1:
                        date = toBeReplaced;
                        break;
                    case 2:
                        hour = toBeReplaced;
                        break;
                    case 3:
                        newTeacher = toBeReplaced;
                        break;
                    case 4:
                        subject = toBeReplaced;
                        break;
                    case 5:
                        room = toBeReplaced;
                        break;
                    case 6:
                        oldTeacher = toBeReplaced;
                        break;
                    case 7:
                        to = toBeReplaced;
                        break;
                    case 8:
                        kind = toBeReplaced;
                        break;
                    case 9:
                        info = toBeReplaced;
                        break;
                }
                row = row.replaceFirst(Pattern.quote(toBeReplaced),"");
            }
            else
                reachedEnd = true;
        }
        // The room fills both the room and the new-room argument, new subject and from stay empty,
        // and "Verlegt" and "NV" take the positions where the paged parser passes its moved label
        // and curDay.
        if(!reachedEnd)
            vItems.add(new VertretungsplanItem(classes, hour, subject, room, kind, "", room, "", to, info, oldTeacher, newTeacher, date, "Verlegt", "NV" ,true));
    }

    //generate an info items
    private void buildInfoItemFromRow(String row) {
        //remove html-tags
        String content = row;
        // Each removal takes "<" up to but not including ">", so "<td>Text</td>" becomes ">Text>";
        // the final replace drops the leftover ">" characters, giving "Text".
        while(content.contains("<")) {
            int startIndex = content.indexOf("<");
            int endIndex = content.indexOf(">", startIndex);
            String toBeReplaced = content.substring(startIndex, endIndex);
            content = content.replace(toBeReplaced,"");
        }
        // Info items take the latest bold heading as their day.
        iItems.add(new Tools.InfoItem(this.lastDate ,content.replace(">","")));
    }
}
