/*
 * Gathers the app's shared string constants in one place: preference names, a month-header pattern
 * and the service endpoints. Callers read them statically, with no instance needed. The endpoint
 * fields hold only a base path ending in "?", so each caller appends its own query parameters
 * before sending a request.
 */
package com.tech.util;

public class GlobalVariables {

    public static final String REGISTER_URL = "https://register.example/sample_folder/register2.php";
    /**
     * UNIQUE_ID, SHARED_PREF and REGISTERED are plain names, final and fixed at compile time, so
     * every reader sees the same text.
     */
    public static final String UNIQUE_ID = "uniqueid";
    public static final String SHARED_PREF = "notificationapp";
    public static final String REGISTERED = "registered";
    public static final String FIREBASE_APP = "https://YOUR_FIREBASE_APP.firebaseio.com/";
    // The month header's form: a month's English name in any case, one space and the year, e.g. "DECEMBER 2026".
    public static final String MONTH_HEADER = "(?i)(JANUARY|FEBRUARY|MARCH|APRIL|MAY|JUNE|JULY|AUGUST|SEPTEMBER|OCTOBER|NOVEMBER|DECEMBER) [0-9]{4}";


    /**
     * Unlike the constants above, Licence and every endpoint below are not final. Any code may
     * reassign one at runtime, and every later reader then sees the new value.
     */
    public static String Licence = "L_SampleAcademy";
    /**
     * Each endpoint ends in "?", so a caller appends its query string directly, e.g.
     * NotificationCount + "a=1&b=2" gives ".../GetActivityCount/?a=1&b=2", with no separator of
     * its own.
     */
    public static String NotificationDetail = "https://api.school-service.example/api/values/GetActivity/?";
    public static String NotificationCount = "https://api.school-service.example/api/values/GetActivityCount/?";
    public static String REGISTRATION_URL = "https://api.school-service.example/api/values/Register/?";
    public static String BASE_URL_LOGIN = "https://api.school-service.example/api/values/?";
    public static String MESSAGE_LIST = "https://api.school-service.example/api/values/GetMessage/?";
    public static String ATTENDANCE_LIST = "https://api.school-service.example/api/values/GetAttendance/?";
    public static String PROFILE = "https://api.school-service.example/api/values/GetProfile/?";
    public static String HOME_WORK = "https://api.school-service.example/api/values/GetHomeWork/?";
    public static String CLASS_WORK = "https://api.school-service.example/api/values/Getclasswork/?";
    public static String ASSIGNMENT = "https://api.school-service.example/api/values/GetAssignment/?";
    public static String PHOTOGALLERY = "https://api.school-service.example/api/values/GetPhotoGallery/?";
    public static String CHANGEPASSWORD ="https://api.school-service.example/api/values/ChangePassword/?";
    public static String FEEDBACK = "https://api.school-service.example/api/values/InsertFeedBack/?";
    public static String CIRCULAR = "https://api.school-service.example/api/values/GetCircular/?";
    public static String STUDYMATERIAL = "https://api.school-service.example/api/values/GetStudyMaterial/?";
    public static String SchoolNameDashboard = "https://api.school-service.example/api/values/GetSchoolName/?";
    public static String CourseMaterial = "https://api.school-service.example/api/values/GetCourseMaterial/?";
    public static String ExamSchedule = "https://api.school-service.example/api/values/GetExamSchedule/?";
    public static String Syllabus ="https://api.school-service.example/api/values/GetSyllabus/?";
    public static String QuestionBank ="https://api.school-service.example/api/values/GetQuestionBank/?";



    /**
     * WHATSAPP and PERSONALMAIL share the same base path and trailing "?" as the endpoints above,
     * so callers build requests to them the same way.
     */
    public static String WHATSAPP ="https://api.school-service.example/api/values/GetWhatsapp/?";
    public static String PERSONALMAIL ="https://api.school-service.example/api/values/GetPersonalMail/?";

   /**
    * The path is sent exactly as written, including its lowercase "get", since nothing here
    * normalises case.
    */
   public static String ConfigurationDetail="https://api.school-service.example/api/values/getConfigurationDetail/?";

}
