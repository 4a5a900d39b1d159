/*
 * Checks the month-bound list screens as the customer in Host.ASHA: messages, home work and the
 * other download categories, the app file list and personal mail. Each of these screens has a
 * month header that the left and right arrows move, or that can be typed into. The tests set a
 * month, count the rows and read their texts. They also check that the arrows roll across the year
 * boundary and that unreadable header text leaves the month unchanged. Other tests cover
 * downloading an attachment to external storage and opening it by MIME type, the category tiles of
 * the download hub, and categories that ignore the month.
 */
package com.tech.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.tech.adapter.Photo_Adapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import syrarel.com.R;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.login(Host.ASHA, Host.ASHA_PASSWORD);
        // Robolectric's MimeTypeMap starts with no mappings, so "txt" is added here for the
        // attachment checks that expect text/plain.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
    }

    /**
     * Reads the month label above a list; after an arrow it is upper case, e.g. "NOVEMBER 2026"
     * one step left of December 2026.
     */
    private static String header(Activity screen) {
        return ((TextView) screen.findViewById(R.id.header)).getText().toString();
    }

    /**
     * Message of the most recent AlertDialog; it is only meaningful after a dialog has been shown.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void messagesShowTheMonthInTheHeader() {
        Message_Activity messages = Host.launch(Message_Activity.class, Host.extras(Host.ASHA));
        // Host.showMonth accepts mixed case such as "December 2026" as well as upper case.
        Host.showMonth(messages, "December 2026");
        assertEquals(2, Host.rows(messages, R.id.listView_message));
        View first = Host.row(messages, R.id.listView_message, 0);
        assertEquals("Parent-teacher meeting on Saturday at 10 am.", Host.text(first, android.R.id.text1));
        // The second line shows the message timestamp in the form the service stores it.
        assertEquals("2026-12-03T10:15:00", Host.text(first, android.R.id.text2));
        Host.click(messages, R.id.left);
        assertEquals("NOVEMBER 2026", header(messages));
        assertEquals("Fee receipt for the second term is ready.", Host.text(Host.row(messages, R.id.listView_message, 0), android.R.id.text1));
        Host.click(messages, R.id.left);
        // Two steps back from December is October 2026, which has no messages, so the list empties
        // and a toast says so.
        assertEquals(0, Host.rows(messages, R.id.listView_message));
        assertEquals("No Message Found! ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMonthArrowsRollTheYear() {
        // All four screens share the same header behaviour and run the same checks; the "id" extra
        // selects the home work category for Homework_Activity.
        Class<?>[] screens = {Message_Activity.class, Homework_Activity.class, WhatsApp_Activity.class, PersonalMail.class};
        for (Class<?> screen : screens) {
            Activity activity = Host.launch(screen.asSubclass(Activity.class), Host.extras(Host.ASHA).putExtra("id", "Home"));
            Host.showMonth(activity, "DECEMBER 2026");
            // December 2026 plus one month gives January 2027; two steps back from there give
            // November 2026.
            Host.click(activity, R.id.right);
            assertEquals(screen.getName(), "JANUARY 2027", header(activity));
            Host.click(activity, R.id.left);
            Host.click(activity, R.id.left);
            assertEquals(screen.getName(), "NOVEMBER 2026", header(activity));
            Host.showMonth(activity, "JANUARY 2027");
            Host.click(activity, R.id.left);
            assertEquals(screen.getName(), "DECEMBER 2026", header(activity));
            // text in another form is put back to the month shown before
            Host.showMonth(activity, "DECEMBER");
            assertEquals(screen.getName(), "DECEMBER 2026", header(activity));
            Host.click(activity, R.id.header);
            // A misspelt month typed into the edit field is not taken either: the arrow still
            // steps from December 2026 to January 2027.
            Host.type(activity, R.id.edit_header, "Decmber 2026");
            Host.click(activity, R.id.right);
            assertEquals(screen.getName(), "JANUARY 2027", header(activity));
        }
    }

    @Test
    public void homeWorkIsFilteredByTheMonthShown() {
        Homework_Activity homework = Host.launch(Homework_Activity.class, Host.extras(Host.ASHA).putExtra("id", "Home"));
        assertEquals("Home Work", homework.getTitle().toString());
        Host.showMonth(homework, "DECEMBER 2026");
        // Month-bound categories show the calendar header; in the Circular test below it is gone.
        assertEquals(View.VISIBLE, homework.findViewById(R.id.header_calender).getVisibility());
        assertEquals(2, Host.rows(homework, R.id.listView_homework));
        // Row 1 is the second December entry; title, class and date carry prefixes such as "Title:
        // ", while the description is shown bare.
        View row = Host.row(homework, R.id.listView_homework, 1);
        assertEquals("Title: Poem recitation", Host.text(row, R.id.txt_title));
        assertEquals("Class Name: V-A", Host.text(row, R.id.txt_className));
        assertEquals("Date: 11 Dec 2026", Host.text(row, R.id.txt_date));
        assertEquals("Learn the first two stanzas.", Host.text(row, R.id.txt_description));
        // Tapping this row shows its description in an alert, whereas row 0 in the next test
        // offers a download.
        row.performClick();
        assertEquals("Learn the first two stanzas.", alert());
        Host.click(homework, R.id.left);
        assertEquals("Title: Map work", Host.text(Host.row(homework, R.id.listView_homework, 0), R.id.txt_title));
    }

    @Test
    public void anAttachmentIsDownloadedOnceThenOpened() {
        Homework_Activity homework = Host.launch(Homework_Activity.class, Host.extras(Host.ASHA).putExtra("id", "Home"));
        Host.showMonth(homework, "DECEMBER 2026");
        // The first tap on row 0 asks before downloading.
        Host.row(homework, R.id.listView_homework, 0).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want download", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the work started by the positive button finish before the file is looked
        // for.
        Host.settle(0);
        // The file lands under PTS_FOLDER on external storage, and the view intent takes its type
        // from the "txt" mapping added in setUp.
        File saved = new File(Environment.getExternalStorageDirectory(), "PTS_FOLDER/mathsworksheet.txt");
        assertTrue(saved.exists());
        Intent open = shadowOf(homework).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(saved.getPath(), open.getData().getPath());
        assertEquals("text/plain", open.getType());

        // After the dialogs are reset, a second tap raises none: the file already on disk opens
        // directly.
        ShadowAlertDialog.reset();
        Host.row(homework, R.id.listView_homework, 0).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(saved.getPath(), shadowOf(homework).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void theMimeTypeFollowsTheTextAfterTheLastDot() {
        // Only the text after the last dot counts, so the dot in "a.b" is not read as an
        // extension; a path with no dot gives null.
        assertEquals("text/plain", Photo_Adapter.getMimeType("http://h/files/a.b/exams.txt"));
        assertNull(Photo_Adapter.getMimeType("http://h/files/exams"));
    }

    @Test
    public void wholeCategoriesListEveryEntryWithoutTheMonth() {
        Homework_Activity circular = Host.launch(Homework_Activity.class, Host.extras(Host.ASHA).putExtra("id", "Circular"));
        assertEquals("Circular", circular.getTitle().toString());
        Host.showMonth(circular, "MARCH 2020");
        // Circular ignores the month: the calendar header is gone, and its single entry shows even
        // for March 2020.
        assertEquals(View.GONE, circular.findViewById(R.id.header_calender).getVisibility());
        assertEquals(1, Host.rows(circular, R.id.listView_homework));
        assertEquals("Title: Winter vacation", Host.text(Host.row(circular, R.id.listView_homework, 0), R.id.txt_title));
    }

    @Test
    public void theDownloadTilesOpenTheirLists() {
        Download_Details_Activity hub = Host.launch(Download_Details_Activity.class, Host.extras(Host.ASHA));
        // Tiles and titles are paired by index; each tile's intent is fed into Homework_Activity
        // to prove it selects the matching category.
        int[] tiles = {R.id.btn_homework, R.id.btn_classwork, R.id.btn_Assignment, R.id.btn_circular, R.id.btn_Studymaterial,
                R.id.btn_CourseMaterial, R.id.btn_ExamSchedule, R.id.btn_Syllabus, R.id.btn_QuestionBank};
        String[] titles = {"Home Work", "Class Work", "Assignment", "Circular", "Study Material", "Course Material",
                "Exam Schedule", "Syllabus", "Question Bank"};
        for (int i = 0; i < tiles.length; i++) {
            Host.click(hub, tiles[i]);
            Intent opened = shadowOf(hub).getNextStartedActivity();
            assertEquals(titles[i], Host.launch(Homework_Activity.class, opened).getTitle().toString());
        }
        // The time table and calendar tiles only show a notice and start nothing, as the final
        // null shows.
        Host.click(hub, R.id.btn_TimeTable);
        assertEquals("This feature is coming soon.", alert());
        Host.click(hub, R.id.btn_Calendar);
        assertEquals("This feature is coming soon.", alert());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void myAppAndPersonalMailListTheCustomersEntriesOfTheMonthShown() {
        WhatsApp_Activity myApp = Host.launch(WhatsApp_Activity.class, Host.extras(Host.ASHA));
        Host.showMonth(myApp, "DECEMBER 2026");
        assertEquals(1, Host.rows(myApp, R.id.listView_whatsapp));
        assertEquals("Title: Class photo day", Host.text(Host.row(myApp, R.id.listView_whatsapp, 0), R.id.txt_title));
        Host.click(myApp, R.id.left);
        assertEquals(1, Host.rows(myApp, R.id.listView_whatsapp));
        View file = Host.row(myApp, R.id.listView_whatsapp, 0);
        assertEquals("Title: Reading list", Host.text(file, R.id.txt_title));
        // App file rows hide the class name line that home work rows show.
        assertEquals(View.GONE, file.findViewById(R.id.txt_className).getVisibility());

        // Personal mail is read as Host.RAVI, who has one entry in December 2026 and none in
        // January 2027.
        PersonalMail mail = Host.launch(PersonalMail.class, Host.extras(Host.RAVI));
        assertEquals("Personal Mail", mail.getTitle().toString());
        Host.showMonth(mail, "December 2026");
        assertEquals(1, Host.rows(mail, R.id.listView_personalmail));
        View row = Host.row(mail, R.id.listView_personalmail, 0);
        assertEquals("Title: Sports selection", Host.text(row, R.id.txt_title));
        assertEquals("Ravi is selected for the school football team.", Host.text(row, R.id.txt_description));
        Host.click(mail, R.id.right);
        assertEquals(0, Host.rows(mail, R.id.listView_personalmail));

        // A customer without files gets a toast, and the screen opened earlier is not finished by
        // it.
        Host.launch(WhatsApp_Activity.class, Host.extras("0000000000"));
        assertEquals("No File Available! ", ShadowToast.getTextOfLatestToast());
        assertFalse(myApp.isFinishing());
    }
}
