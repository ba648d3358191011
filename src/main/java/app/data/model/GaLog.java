package app.data.model;

/**
 * A locally kept GA event; field names are the JSON keys the log viewer reads.
 */
public class GaLog {
    public String mTime;
    public String mGACategory;
    public String mGAAction;
    public String mGALabel;
    public String mGACustomDimen2;
    public String mGACustomDimen3;
    public String mGACustomDimen4;
    public String mGACustomDimen5;

    public GaLog(String time, String category, String action, String label, String dimen2, String dimen3,
                 String dimen4, String dimen5) {
        mTime = time;
        mGACategory = category;
        mGAAction = action;
        mGALabel = label;
        mGACustomDimen2 = dimen2;
        mGACustomDimen3 = dimen3;
        mGACustomDimen4 = dimen4;
        mGACustomDimen5 = dimen5;
    }
}
