package app.data.model;

/**
 * A locally kept Firebase event; field names are the JSON keys the log viewer reads.
 */
public class FirebaseLog {
    public String mTime;
    public String mFirebaseCategory;
    public String mFirebaseParameter;
    public String mFirebaseValue;

    public FirebaseLog(String time, String category, String parameter, String value) {
        mTime = time;
        mFirebaseCategory = category;
        mFirebaseParameter = parameter;
        mFirebaseValue = value;
    }
}
