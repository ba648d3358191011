/*
 * Holds one download link both as a Room row in downloadObject and as a Parcelable that can be
 * written to and rebuilt from a Parcel. The Parcel constructor and writeToParcel must handle the
 * same twelve fields in the same order: the ten constructor arguments, then isDeleted, then id. A
 * new field has to be added at the same position on both sides, or every later value is read into
 * the wrong field.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One media link to download. subname holds the format (e.g. "MP4"), parentUrl the page or site it
 * came from; id is the download engine's id once the download has started.
 */
@Entity(tableName = "downloadObject")
public class DownloadItem implements Parcelable {
    public String url;
    public String parentUrl;
    public String name;
    public String subname;
    public boolean noAudio;
    public String title;
    public String image;
    /**
     * Stored under the column name filesize, which the DAO's INSERT list and cursor reads use
     * instead of the field name.
     */
    @ColumnInfo(name = "filesize")
    public long fileSize;
    public String duration;
    public boolean isCanceled;
    public boolean isDeleted;
    @PrimaryKey(autoGenerate = true)
    public int id;

    public DownloadItem(String url, String parentUrl, String name, String subname, boolean noAudio, String title,
                        String image, long fileSize, String duration, boolean isCanceled) {
        this.url = url;
        this.parentUrl = parentUrl;
        this.name = name;
        this.subname = subname;
        this.noAudio = noAudio;
        this.title = title;
        this.image = image;
        this.fileSize = fileSize;
        this.duration = duration;
        this.isCanceled = isCanceled;
    }

    protected DownloadItem(Parcel in) {
        // Delegating to the field constructor fixes the read order; each boolean travels as one
        // byte, and any non-zero byte reads as true.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readByte() != 0, in.readString(),
                in.readString(), in.readLong(), in.readString(), in.readByte() != 0);
        // isDeleted and id are not constructor arguments, so they are read after the ten delegated
        // values, matching the tail of writeToParcel.
        isDeleted = in.readByte() != 0;
        id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(parentUrl);
        dest.writeString(name);
        dest.writeString(subname);
        dest.writeByte((byte) (noAudio ? 1 : 0));
        dest.writeString(title);
        dest.writeString(image);
        dest.writeLong(fileSize);
        dest.writeString(duration);
        dest.writeByte((byte) (isCanceled ? 1 : 0));
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };
}
