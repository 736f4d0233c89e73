/*
 * Runs both schools' downloads against the local site server and checks the parsed items, info
 * entries and refresh dates. School 0 is checked in mode 0 and in mode 1, which fills teacher,
 * substitute, kind and info fields. School 1 is checked with the password the server accepts and
 * with one it refuses. Each test builds its school through one helper that sets mode, login and
 * context before downloadData is called.
 */
package garletec.geo.vertretungsplan.schools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import garletec.geo.vertretungsplan.AppTestRunner;
import garletec.geo.vertretungsplan.StandInSite;
import garletec.geo.vertretungsplan.Tools;
import garletec.geo.vertretungsplan.VertretungsplanItem;

/** Both schools' downloads against the stand-in site (stubs/site). */
@RunWith(AppTestRunner.class)
public class SchoolTest extends StandInSite {

    /**
     * mode is assigned before School() is called, then the login and context are set, and the
     * result is ready for downloadData.
     */
    private static School school(int id, int mode, String password) {
        School school = new Manager().findSchoolById(id);
        school.mode = mode;
        school.School();
        school.setUsername("hls");
        school.setPassword(password);
        school.context = RuntimeEnvironment.getApplication();
        return school;
    }

    /**
     * Joins class, first and second text with " | ", so one assert checks a whole row.
     */
    private static String texts(VertretungsplanItem item) {
        return item.getSchoolClasses() + " | " + item.getFirstText() + " | " + item.getSecondText();
    }

    @Test
    public void geoFollowsBothPagesAndStopsAtAKnownRefreshDate() throws Exception {
        School school = school(0, 0, "");
        // Given "null" as the last known date, the download runs and returns true.
        assertTrue(school.downloadData("null"));
        assertEquals("11.12.2026 14:05", school.getRefreshDate());
        List<VertretungsplanItem> items = school.getItems();
        // Five items come from the two pages, in page order.
        assertEquals(5, items.size());
        assertEquals("7b | Mathematik entfall | Montag, 3 Stunde", texts(items.get(0)));
        assertEquals("8a | Deutsch Vertretung | Montag, 1 - 2 Stunde", texts(items.get(1)));
        assertEquals("9c | Englisch in Raum C11 (Neubau) | Montag, 5 Stunde", texts(items.get(2)));
        assertEquals("10 | Physik von  von Mo 6 verlegt | Dienstag, 4 Stunde", texts(items.get(3)));
        assertEquals("6a | Kunst Tausch mit Musik | Dienstag, 2 Stunde", texts(items.get(4)));
        // from and to keep their leading space, and an item with no origin gives an empty from.
        assertEquals(" bis Di 4", items.get(3).getTo());
        assertEquals("", items.get(2).getFrom());
        List<Tools.InfoItem> news = school.getInfoItems();
        assertEquals(2, news.size());
        assertEquals("14.12.2026 Montag ", news.get(0).getDay());
        assertEquals("Wandertag der Klassen 6", news.get(0).getInfoText());
        // The second info text keeps a newline between its heading and the class list.
        assertEquals("Abwesende Klassen:\n5a, 5b", news.get(1).getInfoText());

        // A fresh school given the refresh date just read, "11.12.2026 14:05", returns false
        // because that date is already known.
        assertFalse(school(0, 0, "").downloadData("11.12.2026 14:05"));
    }

    @Test
    public void teacherPlanFillsTeacherSubstituteKindAndText() throws Exception {
        // Mode 1 reads the teacher plan; item 2 is the moved lesson.
        School school = school(0, 1, "");
        assertTrue(school.downloadData("null"));
        VertretungsplanItem moved = school.getItems().get(2);
        assertEquals("Wei", moved.getTeacher());
        assertEquals("Kra", moved.getNewTeacher());
        assertEquals("Verlegung", moved.getKindOf());
        assertEquals(" von Mo 6", moved.getFrom());
        assertEquals(" bis Di 4", moved.getTo());
        assertEquals("nachgeholt", moved.getInfo());
        assertEquals("", moved.getRoom());
        assertEquals("Lehrer krank", school.getItems().get(0).getInfo());
    }

    @Test
    public void hlsReadsBothWeeksWithTheRightPasswordAndRefusesAWrongOne() throws Exception {
        School school = school(1, 0, "vertretung");
        assertTrue(school.downloadData("null"));
        assertEquals("11.12.2026 13:30", school.getRefreshDate());
        List<VertretungsplanItem> items = school.getItems();
        // Four items dated 10.12. and 14.12. show that both week pages were read.
        assertEquals(4, items.size());
        assertEquals("5a | M Vertretung durch  | 10.12., 2 Stunde", texts(items.get(0)));
        assertEquals("Fel", items.get(0).getTeacher());
        assertEquals("Ros", items.get(0).getNewTeacher());
        // Two rooms come through joined by "+".
        assertEquals("R104+R105", items.get(0).getRoom());
        assertEquals("7c | E entfall | 10.12., 4 Stunde", texts(items.get(1)));
        // The first text starts with a space when the item has no subject.
        assertEquals("8b |  in Raum R310 | 14.12., 1 Stunde", texts(items.get(2)));
        assertEquals("Do 6", items.get(3).getTo());
        assertEquals(1, school.getInfoItems().size());
        assertEquals("Donnerstag 10.12.", school.getInfoItems().get(0).getDay());
        assertEquals("Elternsprechtag ab 15 Uhr", school.getInfoItems().get(0).getInfoText());

        // fail() throws an AssertionError, which catch (Exception) does not catch, so an accepted
        // wrong password still fails the test.
        try {
            school(1, 0, "falsch").downloadData("null");
            fail("a wrong password was accepted");
        } catch (Exception e) {
            // The server answers a wrong login with status 401, and the download reports it as the
            // exception message.
            assertEquals("401", e.getMessage());
        }
    }
}
