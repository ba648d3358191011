/*
 * Asks the user to confirm sharing a file and lets them preview it first. The type passed to
 * newInstance picks the layout and the preview: types 1 and 3 load the file itself as the image,
 * while 2 and 4 show an audio or PDF icon with the duration or size. Tapping the preview opens the
 * file in the viewer for its type and logs an analytics event. The share button sends the file
 * through the system chooser and then dismisses, and cancel only dismisses.
 */
package app.browser;

import app.analytics.AnalyticsLogger;
import app.data.model.FileItem;
import app.data.model.ScheduledNotification;
import app.db.DownloadRecordDao;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.savefromNew.App;
import com.example.savefromNew.R;
import com.example.savefromNew.activity.ImagesActivity;
import com.example.savefromNew.activity.PdfViewerActivity;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SharingConfirmationDialog extends DialogFragment implements View.OnClickListener {

    /**
     * These fields are read in onCreate from the arguments that newInstance sets, so a dialog that
     * the framework recreates with the no-argument constructor gets them back.
     */
    public Context context;
    public File file;  // Current file which was shared.
    public FileItem fileItem;  // Item of the file which was shared.
    /**
     * Filled from senderTab when the preview is tapped, and passed to the opened viewer as its
     * sender tab.
     */
    public String tabKey;
    // 1 - video, 2 - audio, 3 - image, 4 - pdf.
    public int previewType;
    public String senderTab;  // Tab from which the file was shared.

    public ImageView previewImage;
    public ConstraintLayout previewLayout;
    public TextView cancelView;
    public TextView nameView;
    public TextView shareView;
    public TextView infoView;

    /**
     * Only previewType, file, fileItem and senderTab go into the arguments; the context field is
     * set from requireContext in onCreate instead of from the parameter.
     */
    public static SharingConfirmationDialog newInstance(int previewType, Context context, File file,
                                                        FileItem fileItem, String senderTab) {
        SharingConfirmationDialog instance = new SharingConfirmationDialog();

        Bundle arguments = new Bundle();
        arguments.putInt("previewType", previewType);
        arguments.putSerializable("file", file);
        arguments.putParcelable("fileItem", fileItem);
        arguments.putString("senderTab", senderTab);
        instance.setArguments(arguments);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after attach, so requireContext returns the host; requireArguments throws if the
        // dialog was made without newInstance.
        context = requireContext();
        previewType = requireArguments().getInt("previewType");
        file = (File) requireArguments().getSerializable("file");
        fileItem = requireArguments().getParcelable("fileItem");
        senderTab = requireArguments().getString("senderTab");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root;

        // Types 1 and 3 use the video and image layout, which has no info line. Every other value
        // uses the other layout and binds infoView.
        switch (previewType) {
            case 1:
            case 3:
                root = inflater.inflate(R.layout.fragment_dialog_sharing_confirmation_video_image, null);
                break;

            default:
                root = inflater.inflate(R.layout.fragment_dialog_sharing_confirmation_other, null);
                infoView = root.findViewById(R.id.text_view_info);
        }

        previewImage = root.findViewById(R.id.image_view_preview);
        previewLayout = root.findViewById(R.id.constraint_layout_preview);
        nameView = root.findViewById(R.id.text_view_name);
        cancelView = root.findViewById(R.id.text_view_cancel);
        shareView = root.findViewById(R.id.text_view_share);

        // The preview area, cancel and share all go to onClick, which tells them apart by view id.
        previewLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        shareView.setOnClickListener(this);

        /*
         Creating custom transformation: round corners for top side of the preview (not bottom).
         */
        MultiTransformation<Bitmap> topCorners = new MultiTransformation<>(new CenterCrop(),
                new RoundedCornersTransformation(context.getResources()
                        .getDimensionPixelOffset(R.dimen.shared_confirmation_corner),
                        0, RoundedCornersTransformation.CornerType.TOP));
        // allCorners rounds every corner for the audio and PDF icons. Both transformations
        // center-crop before rounding with the same radius from dimens.
        MultiTransformation<Bitmap> allCorners = new MultiTransformation<>(new CenterCrop(),
                new RoundedCornersTransformation(context.getResources()
                        .getDimensionPixelOffset(R.dimen.shared_confirmation_corner), 0));

        // Values other than 1 to 4 set neither a preview nor a name.
        switch (previewType) {
            case 1:
            case 3:
                // For video and images, Glide decodes the file itself to make the preview.
                Glide.with(context).asDrawable().load(file).apply(new RequestOptions().transform(topCorners)).into(previewImage);
                nameView.setText(file.getName());
                break;

            case 2:
                Glide.with(context)
                        .load(context.getResources().getDrawable(R.drawable.ic_audio))
                        .apply(new RequestOptions().transform(allCorners))
                        .into(previewImage);
                nameView.setText(file.getName());

                // Splits the duration in milliseconds into whole minutes and the leftover seconds.
                // For 125000 ms that is 2 minutes and 125 - 120 = 5 seconds, shown as 2:05.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(fileItem.duration);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(fileItem.duration)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(fileItem.duration));
                // %02d pads the seconds to two digits, and String.format uses the default locale
                // here.
                infoView.setText(String.format("%d:%02d", minutes, seconds));
                break;

            case 4:
                Glide.with(context)
                        .load(context.getResources().getDrawable(R.drawable.ic_pdf))
                        .apply(new RequestOptions().transform(allCorners))
                        .into(previewImage);
                nameView.setText(file.getName());
                // Integer division rounds down to whole units of 1024 × 1024 bytes. A 500 KB file
                // gives 0 and is shown as <1 MB, while 2.5 units give 2 MB.
                int size = (int) (file.length() / (1024 * 1024));
                String text = size == 0 ? "<1 MB" : size + " MB";
                infoView.setText(text);
        }
        return root;
    }

    // Handling click.
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opening the file preview.
            case R.id.constraint_layout_preview:
                List<FileItem> files = new ArrayList<>();
                files.add(fileItem);
                // Maps the sender tab to the key passed to the viewers; a tab that matches no case
                // leaves tabKey with its earlier value.
                switch (senderTab) {
                    case "tab_video":
                        tabKey = "videos";
                        break;
                    case "tab_audio":
                        tabKey = "audios";
                        break;
                    case "tab_images":
                        tabKey = "images";
                        break;
                    case "tab_doc":
                        tabKey = "documents";
                        break;
                    case "tab_downloads":
                        tabKey = "downloads";
                        break;
                    case "tab_files":
                        tabKey = "all_files";
                        break;
                    case "tab_search":
                        tabKey = "search";
                }

                // Types 1 and 2 share the player path, because audio and video go through the same
                // decision between the in-app and external player.
                switch (previewType) {
                    case 1:
                    case 2: {

                        // The same exact, case-sensitive list of formats that are handed to an
                        // external player instead of the in-app one.
                        String suffix = files.get(0).extension;

                        boolean playsInApp = !suffix.equals("flac") && !suffix.equals("ape")
                                && !suffix.equals("wv") && !suffix.equals("mid")
                                && !suffix.equals("tta") && !suffix.equals("tak") && !suffix.equals("midi");

                        if (playsInApp) {
                            // The in-app player gets a one-item list that starts at position 0.
                            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                            intent.putExtra("calling_tab_index", 6);
                            intent.putParcelableArrayListExtra("files", (ArrayList) files);
                            intent.putExtra("videoPosition", 0);
                            intent.putExtra("senderTab", tabKey);

                            // App.isPlayerActive is reset before the player starts, as in the
                            // search screen.
                            App.isPlayerActive = false;
                            startActivity(intent);
                            if (getActivity() != null) {
                                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_to_top);
                            }
                        } else {
                            FileItem file = files.get(0);
                            if (getActivity() != null) {
                                File videoFile = new File(file.path);

                                Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(getActivity(),
                                        "com.example.savefromNew.provider", videoFile));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.example.savefromNew.provider", videoFile), "audio/*");

                                // Cancelling the scheduled notification for the opened file.
                                Context activity = getActivity();
                                AppDatabase database = App.instance.database;
                                String name = videoFile.getName();
                                DownloadRecordDao dao = database.downloadRecordDao();
                                ScheduledNotification notification = dao.findByName(name);
                                if (notification != null) {
                                    int requestCode = notification.requestCode;
                                    ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                                            .cancel(PendingIntent.getBroadcast(activity, requestCode,
                                                    new Intent(activity, LocalNotificationBroadcastReceiver.class),
                                                    PendingIntent.FLAG_UPDATE_CURRENT));
                                    dao.delete(notification);
                                }
                                startActivity(intent);
                            }
                        }
                    }
                    break;

                    case 3: {
                        // Images open in ImagesActivity as an array of content URI strings. The
                        // loop turns each file path into its FileProvider URI, here a single entry
                        // at position 0.
                        List<String> listPath = new ArrayList<>();
                        listPath.add(file.getPath());

                        String[] array = listPath.toArray(new String[0]);

                        Intent intent = new Intent(context, ImagesActivity.class);
                        intent.putExtra("calling_tab_index", 6);
                        for (int i = 0; i < array.length; i++) {
                            array[i] = FileProvider.getUriForFile(context, "com.example.savefromNew.provider",
                                    new File(array[i])).toString();
                        }
                        intent.putExtra("list_uris", array);
                        intent.putExtra("position", 0);
                        intent.putExtra("senderTab", tabKey);

                        // ImagesActivity is started from the stored context, not through the
                        // fragment like the other viewers.
                        context.startActivity(intent);
                    }
                    break;

                    // PDFs get the plain path and name rather than a content URI.
                    case 4:
                        startActivity(
                                new Intent(getActivity(), PdfViewerActivity.class)
                                        .putExtra("fileKey", file.getPath())
                                        .putExtra("fileName", file.getName())
                                        .putExtra("senderTab", tabKey));
                }


                // Logged after every preview type, with the sender tab and the file extension; the
                // dialog stays open after the preview is opened.
                AnalyticsLogger analyticsLogger = new AnalyticsLogger(context);
                analyticsLogger.trackEvent(senderTab, fileItem.extension, "share_play",
                        senderTab, "share_play", fileItem.extension, null, 0);
                break;

            case R.id.text_view_cancel:
                dismiss();
                break;

            case R.id.text_view_share:
                // The content URI is set as the data, the stream and the subject, and read
                // permission is granted so the receiving app can open it.
                Intent intent = new Intent(Intent.ACTION_SEND, FileProvider.getUriForFile(context,
                        "com.example.savefromNew.provider", file));
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                        "com.example.savefromNew.provider", file));

                intent.putExtra(Intent.EXTRA_SUBJECT, FileProvider.getUriForFile(context,
                        "com.example.savefromNew.provider", file));

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                String type = null;
                // Uri.fromFile gives a file scheme, so the MIME type comes from the lowercased
                // extension through MimeTypeMap. An extension it does not know leaves type null.
                Uri selectedImage = Uri.fromFile(file);

                if (selectedImage.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                    ContentResolver cR = context.getContentResolver();
                    type = cR.getType(selectedImage);
                } else {
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(selectedImage.toString());
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                }

                // setType clears the data given to the constructor, so the file reaches the target
                // through EXTRA_STREAM.
                intent.setType(type);
                // The chooser is started from the stored context, and the dialog is dismissed
                // right after.
                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
                dismiss();
                break;
        }
    }

}
