package com.tech.util;

public class GlobalVariables {

    public static final String REGISTER_URL = "http://register.example/sample_folder/register2.php";
    public static final String UNIQUE_ID = "uniqueid";
    public static final String SHARED_PREF = "notificationapp";
    public static final String REGISTERED = "registered";
    public static final String FIREBASE_APP = "https://YOUR_FIREBASE_APP.firebaseio.com/";


    public static String Licence = "L_SampleAcademy";
    public static String NotificationDetail = "http://api.school-service.example/api/values/GetActivity/?";
    public static String NotificationCount = "http://api.school-service.example/api/values/GetActivityCount/?";
    public static String REGISTRATION_URL = "http://api.school-service.example/api/values/Register/?";
    public static String BASE_URL_LOGIN = "http://api.school-service.example/api/values/?";
    public static String MESSAGE_LIST = "http://api.school-service.example/api/values/GetMessage/?";
    public static String ATTENDANCE_LIST = "http://api.school-service.example/api/values/GetAttendance/?";
    public static String PROFILE = "http://api.school-service.example/api/values/GetProfile/?";
    public static String HOME_WORK = "http://api.school-service.example/api/values/GetHomeWork/?";
    public static String CLASS_WORK = "http://api.school-service.example/api/values/Getclasswork/?";
    public static String ASSIGNMENT = "http://api.school-service.example/api/values/GetAssignment/?";
    public static String PHOTOGALLERY = "http://api.school-service.example/api/values/GetPhotoGallery/?";
    public static String CHANGEPASSWORD ="http://api.school-service.example/api/values/ChangePassword/?";
    public static String FEEDBACK = "http://api.school-service.example/api/values/InsertFeedBack/?";
    public static String CIRCULAR = "http://api.school-service.example/api/values/GetCircular/?";
    public static String STUDYMATERIAL = "http://api.school-service.example/api/values/GetStudyMaterial/?";
    public static String SchoolNameDashboard = "http://api.school-service.example/api/values/GetSchoolName/?";
    public static String CourseMaterial = "http://api.school-service.example/api/values/GetCourseMaterial/?";
    public static String ExamSchedule = "http://api.school-service.example/api/values/GetExamSchedule/?";
    public static String Syllabus ="http://api.school-service.example/api/values/GetSyllabus/?";
    public static String QuestionBank ="http://api.school-service.example/api/values/GetQuestionBank/?";



    public static String WHATSAPP ="http://api.school-service.example/api/values/GetWhatsapp/?";
    public static String PERSONALMAIL ="http://api.school-service.example/api/values/GetPersonalMail/?";

   public static String ConfigurationDetail="http://api.school-service.example/api/values/getConfigurationDetail/?";

}
