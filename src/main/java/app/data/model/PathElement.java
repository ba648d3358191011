/*
 * Holds one breadcrumb step, a shown name and a path, and can be written to and rebuilt from a
 * Parcel. The creator reads name then path, matching the write order in writeToParcel; changing
 * the order on one side only would swap the two strings.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of the breadcrumb path: the folder's shown name and its path.
 */
public class PathElement implements Parcelable {
    public String name;
    public String path;

    public PathElement(String name, String path) {
        this.name = name;
        this.path = path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PathElement> CREATOR = new Creator<PathElement>() {
        @Override
        public PathElement createFromParcel(Parcel in) {
            return new PathElement(in.readString(), in.readString());
        }

        @Override
        public PathElement[] newArray(int size) {
            return new PathElement[size];
        }
    };
}
