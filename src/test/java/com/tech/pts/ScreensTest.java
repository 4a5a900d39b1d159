/*
 * Exercises the remaining screens after Host.start(): the profile fields, attendance counts per
 * month, the photo gallery, feedback and password change. Some tests point static endpoint fields
 * of GlobalVariables elsewhere to make requests fail or return something that is not a JSON array.
 * They always restore those fields in a finally block, because the fields are shared with every
 * later test in the same JVM. The password test changes Host.RAVI's password and changes it back
 * at the end, so later logins with "ravi 123" still work.
 */
package com.tech.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.tech.util.GlobalVariables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import syrarel.com.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Ids of the eight count labels, in the order counts() joins them.
     */
    private static final int[] COUNTS = {R.id.present, R.id.absent, R.id.leave, R.id.prepratoryLeave, R.id.hdl,
            R.id.lc, R.id.holiday, R.id.not_marked};

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Joins the eight counts into one string, one digit each while every count stays below ten;
     * "21111111" means two in the first category and one in each other.
     */
    private static String counts(Attendance_Activity attendance) {
        StringBuilder counts = new StringBuilder();
        for (int id : COUNTS) counts.append(((TextView) attendance.findViewById(id)).getText());
        return counts.toString();
    }

    @Test
    public void theProfileShowsTheStudent() {
        // Logs in as Host.RAVI before the profile for that customer is opened.
        Host.login(Host.RAVI, "ravi 123");
        Profile_Activity profile = Host.launch(Profile_Activity.class, Host.extras(Host.RAVI));
        assertEquals("Profile", profile.getTitle().toString());
        int[] fields = {R.id.txt_name, R.id.txt_dob, R.id.txt_sex, R.id.txt_father, R.id.txt_mother, R.id.txt_address,
                R.id.txt_moble, R.id.txt_class, R.id.txt_admission};
        String[] values = {"Ravi Kumar", "02-07-2013", "Male", "Anil Kumar", "Sunita Kumar", "4 Lake Road, Pune",
                Host.RAVI, "VII-B", "ADM0877"};
        // Fields and values are paired by index.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], ((TextView) profile.findViewById(fields[i])).getText().toString());
        }
    }

    @Test
    public void attendanceCountsEachColourOfTheMonthShown() {
        Attendance_Activity attendance = Host.launch(Attendance_Activity.class, Host.extras(Host.ASHA));
        assertEquals("Attendance", attendance.getTitle().toString());
        // first the counts of this month of this year, of which nothing is dated
        assertEquals("00000000", counts(attendance));
        MaterialCalendarView calendar = (MaterialCalendarView) attendance.findViewById(R.id.calendarView);
        calendar.setCurrentDate(CalendarDay.from(2020, 10, 1));
        // Each change of the shown month recounts, and settling lets that finish before the labels
        // are read.
        Host.settle(0);
        assertEquals("11000000", counts(attendance));
        calendar.setCurrentDate(CalendarDay.from(2020, 11, 1));
        Host.settle(0);
        // The same month a year earlier counts only one, so the year is part of the filter and not
        // just the month.
        assertEquals("21111111", counts(attendance));
        calendar.setCurrentDate(CalendarDay.from(2019, 11, 1));
        Host.settle(0);
        assertEquals("10000000", counts(attendance));
    }

    @Test
    public void theGalleryOpensAPhotoAndSavesIt() {
        Photo_Gallary_Activity gallery = Host.launch(Photo_Gallary_Activity.class, Host.extras(Host.ASHA));
        // Two photos; row 1 is Sports Day.
        assertEquals(2, Host.rows(gallery, R.id.listView_photo));
        View row = Host.row(gallery, R.id.listView_photo, 1);
        assertEquals("Title: Sports Day", Host.text(row, R.id.txt_title));
        assertEquals("Class Name: V-A", Host.text(row, R.id.txt_className));
        assertEquals("Date: 14 Nov 2026", Host.text(row, R.id.txt_date));

        row.performClick();
        Intent full = shadowOf(gallery).getNextStartedActivity();
        // The tap passes the row position, and FullImageActivity takes its title from that photo.
        assertEquals(1, full.getIntExtra("position", -1));
        FullImageActivity photo = Host.launch(FullImageActivity.class, full);
        assertEquals("Sports Day", photo.getTitle().toString());

        // A long press asks to save; after the positive button the image is written under
        // PTS_FOLDER and then opened with a view intent.
        row.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(0);
        File saved = new File(Environment.getExternalStorageDirectory(), "PTS_FOLDER/sports_day.png");
        assertTrue(saved.exists());
        assertEquals(saved.getPath(), shadowOf(gallery).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void feedbackIsSentUnlessEmpty() {
        FeedBack_Activity feedback = Host.launch(FeedBack_Activity.class, Host.extras(Host.ASHA));
        // An empty message only gives a toast and sends nothing.
        Host.click(feedback, R.id.btn_feedback_submit);
        assertEquals("Enter Feedback", ShadowToast.getTextOfLatestToast());

        Host.type(feedback, R.id.edit_feedback_message, "Thanks for the science fair & photos");
        Host.click(feedback, R.id.btn_feedback_submit);
        assertEquals("Send Sucessfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The service's feedback record shows the text arrived whole, ampersand included, after
        // the licence and customer id.
        assertTrue(Host.service.feedback().contains("L_SampleAcademy/" + Host.ASHA + ": Thanks for the science fair & photos"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(0);
        // Pressing the success alert's button finishes the screen.
        assertTrue(feedback.isFinishing());

        // no answer from the service: the feedback is not said to be sent, and stays
        String endpoint = GlobalVariables.FEEDBACK;
        // Renaming the path makes the request get no answer, and the finally block puts the
        // endpoint back.
        GlobalVariables.FEEDBACK = endpoint.replace("InsertFeedBack", "Missing");
        try {
            FeedBack_Activity again = Host.launch(FeedBack_Activity.class, Host.extras(Host.ASHA));
            Host.type(again, R.id.edit_feedback_message, "Lost?");
            Host.click(again, R.id.btn_feedback_submit);
            assertEquals("Feedback Not Sent", ShadowToast.getTextOfLatestToast());
            // The latest alert is still the earlier, already dismissed success alert, so no new
            // alert was shown.
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertFalse(again.isFinishing());
        } finally {
            GlobalVariables.FEEDBACK = endpoint;
        }
    }

    @Test
    public void aReplyThatIsNoJsonArrayLeavesEachScreenStanding() throws Exception {
        String[] endpoints = {"ATTENDANCE_LIST", "PROFILE", "ConfigurationDetail", "MESSAGE_LIST", "HOME_WORK",
                "PHOTOGALLERY", "WHATSAPP", "PERSONALMAIL", "FEEDBACK", "CHANGEPASSWORD"};
        String[] kept = new String[endpoints.length];
        for (int i = 0; i < endpoints.length; i++) {
            // Reads each public static endpoint field by reflection so it can be restored; each
            // name must match a field exactly or getField throws NoSuchFieldException.
            kept[i] = (String) GlobalVariables.class.getField(endpoints[i]).get(null);
            // Every endpoint now points at one address whose reply, as the test's name says, is
            // not a JSON array.
            GlobalVariables.class.getField(endpoints[i]).set(null, "https://api.school-service.example/files/exams.txt?");
        }
        try {
            Host.login(Host.ASHA, Host.ASHA_PASSWORD);
            Class<?>[] screens = {Attendance_Activity.class, Profile_Activity.class, Dash_Board_Activity.class, Message_Activity.class,
                    Homework_Activity.class, Photo_Gallary_Activity.class, WhatsApp_Activity.class, PersonalMail.class};
            for (Class<?> screen : screens) {
                // Each screen must still be open after the bad reply; the "id" extra selects the
                // category for Homework_Activity.
                assertFalse(screen.getName(), Host.launch(screen.asSubclass(Activity.class), Host.extras(Host.ASHA).putExtra("id", "Home")).isFinishing());
            }
            FeedBack_Activity feedback = Host.launch(FeedBack_Activity.class, Host.extras(Host.ASHA));
            Host.type(feedback, R.id.edit_feedback_message, "Thanks");
            Host.click(feedback, R.id.btn_feedback_submit);
            // Feedback and password change report the failure by toast.
            assertEquals("Feedback Not Sent", ShadowToast.getTextOfLatestToast());
            ChangePasword_Activity change = Host.launch(ChangePasword_Activity.class, Host.extras(Host.RAVI));
            Host.type(change, R.id.edit_oldpassword, "ravi 123");
            Host.type(change, R.id.edit_Newpassword, "ravi 456");
            Host.click(change, R.id.btn_submit);
            assertEquals("Password Not Changed", ShadowToast.getTextOfLatestToast());
        } finally {
            for (int i = 0; i < endpoints.length; i++) GlobalVariables.class.getField(endpoints[i]).set(null, kept[i]);
        }
    }

    /**
     * Changes Host.RAVI's password and expects the success alert.
     */
    private void changePassword(String from, String to) {
        ChangePasword_Activity change = Host.launch(ChangePasword_Activity.class, Host.extras(Host.RAVI));
        Host.type(change, R.id.edit_oldpassword, from);
        Host.type(change, R.id.edit_Newpassword, to);
        Host.click(change, R.id.btn_submit);
        assertEquals("Password Change Sucessfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aChangedPasswordIsTheOneLoginTakes() {
        ChangePasword_Activity change = Host.launch(ChangePasword_Activity.class, Host.extras(Host.RAVI));
        Host.type(change, R.id.edit_oldpassword, "ravi 123");
        Host.click(change, R.id.btn_submit);
        // With only the old password filled, the empty-field toast comes first.
        assertEquals("Fields Cannot Be Empty", ShadowToast.getTextOfLatestToast());

        // A wrong old password is refused: a toast, no alert, and the screen stays open.
        Host.type(change, R.id.edit_oldpassword, "ravi 12");
        Host.type(change, R.id.edit_Newpassword, "ravi+456");
        Host.click(change, R.id.btn_submit);
        assertEquals("Password Not Changed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(change.isFinishing());

        changePassword("ravi 123", "ravi+456");
        // After the change the old password no longer logs in, so Host.login returns null, while
        // the new one opens the dashboard.
        assertNull(Host.login(Host.RAVI, "ravi 123"));
        assertEquals(Dash_Board_Activity.class.getName(), Host.login(Host.RAVI, "ravi+456").getComponent().getClassName());
        // Puts the original password back for any later test that logs in as Host.RAVI.
        changePassword("ravi+456", "ravi 123");
    }
}
