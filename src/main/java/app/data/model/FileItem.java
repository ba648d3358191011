/*
 * Describes one file or folder for listings and can be passed through a Parcel or Java
 * serialization. Equality and hashing go by path, so two items for the same path match even when
 * their other fields differ; the name decides only when path is null. The Parcel constructor reads
 * the ten fields in exactly the order writeToParcel writes them.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One file or folder of a listing. date is the last-modified time in ms, uri the path relative to
 * the storage root, duration in ms.
 */
public class FileItem implements Parcelable, Serializable {
    public String name;
    public Long date;
    public String path;
    public String uri;
    public String type;
    public long size;
    public long duration;
    public String resolution;
    public String extension;
    public String parentPath;

    /**
     * Takes the text after the last dot as the extension: "clip.final.mp4" gives "mp4", a name
     * without a dot or ending in a dot gives "". The name must not be null.
     */
    public FileItem(String name) {
        this.name = name;
        extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * Unlike the name-only constructor, this one leaves extension and parentPath null.
     */
    public FileItem(String name, Long date, String path, String uri, String type, long size, long duration, String resolution) {
        this.name = name;
        this.date = date;
        this.path = path;
        this.uri = uri;
        this.type = type;
        this.size = size;
        this.duration = duration;
        this.resolution = resolution;
    }

    protected FileItem(Parcel in) {
        name = in.readString();
        // date is a nullable Long, so it goes through writeValue and readValue, which keep null,
        // where readLong could not.
        date = (Long) in.readValue(Long.class.getClassLoader());
        path = in.readString();
        uri = in.readString();
        type = in.readString();
        size = in.readLong();
        duration = in.readLong();
        resolution = in.readString();
        extension = in.readString();
        parentPath = in.readString();
    }

    /**
     * Converts bytes to binary megabytes, e.g. 5242880 bytes gives 5.0.
     */
    public float sizeInMb() {
        return size / (1024f * 1024f);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeValue(date);
        dest.writeString(path);
        dest.writeString(uri);
        dest.writeString(type);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeString(resolution);
        dest.writeString(extension);
        dest.writeString(parentPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileItem)) return false;
        FileItem other = (FileItem) o;
        // With a path, the paths must be equal; without one, the other path must also be null and
        // the names equal, so two items with null path and null name never match.
        return path == null ? other.path == null && name != null && name.equals(other.name) : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: every item without a path hashes to 0, and equals then tells them
        // apart by name.
        return path != null ? path.hashCode() : 0;
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
}
