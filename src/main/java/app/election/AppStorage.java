package app.election;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared constants and file, date and number helpers.
 */
public class AppStorage {
    // Media types stored with incident drafts.
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    // Incident sort labels; the sort value sent to the server is the 1-based index.
    public static final String[] SORT_BY_OPTIONS = {"Latest", "Most Viewed", "Most Commented"};

    public static DecimalFormat decimalFormat = new DecimalFormat("0.00");

    // Folder of the media taken for reports (same folder ReportIncidentActivity writes to).
    private static final String MEDIA_DIRECTORY = "Reporter 2022";
    // Folder of the downloaded resources.
    private static final String STORAGE_DIRECTORY = "APC-EM";

    public static File getStorageDirectory() {
        return new File(Environment.getExternalStorageDirectory(), STORAGE_DIRECTORY);
    }

    public static void ensureMediaDirectory(Activity activity) {
        File mediaStorageDir = getMediaDirectory(activity);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("AppStorage", "failed to create directory " + mediaStorageDir);
            }
        }
    }

    private static File getMediaDirectory(Context context) {
        return new File(context.getFilesDir() + File.separator + MEDIA_DIRECTORY);
    }

    /**
     * Writes the bitmap as a JPEG into the media folder and returns the file's absolute path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File mediaStorageDir = getMediaDirectory(context);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
        File file = new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e("AppStorage", "saveBitmap: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Opens the file with an app that can view its type, through the app's FileProvider.
     */
    public static void openFile(Activity activity, File file) throws IOException {
        Uri uri = FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName() + ".provider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app found to open this file", Toast.LENGTH_SHORT).show();
        }
    }

    // Server times are UTC, e.g. "2023-02-25T09:15:00.000Z"; text that does not parse is returned
    // as it is.
    private static String formatIso(String iso, String pattern) {
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(serverFormat.parse(iso));
        } catch (ParseException | NullPointerException e) {
            return iso;
        }
    }

    // "Feb 25, 2023 09:15 AM"
    public static String formatTimestamp(String iso) {
        return formatIso(iso, "MMM dd, yyyy hh:mm a");
    }

    // "Feb 25, 2023"
    public static String formatDate(String iso) {
        return formatIso(iso, "MMM dd, yyyy");
    }

    // "09:15 AM"
    public static String formatTime(String iso) {
        return formatIso(iso, "hh:mm a");
    }

    /**
     * Short counter: 999 stays "999", 1500 gives "1.5K", 2000000 gives "2M".
     */
    public static String formatCount(long count) {
        DecimalFormat format = new DecimalFormat("0.#");
        if (count >= 1000000000L)
            return format.format(count / 1000000000D) + "B";
        if (count >= 1000000L)
            return format.format(count / 1000000D) + "M";
        if (count >= 1000L)
            return format.format(count / 1000D) + "K";
        return String.valueOf(count);
    }

    // Grouped thousands, e.g. 1234567 gives "1,234,567".
    public static String formatNumber(long number) {
        return NumberFormat.getNumberInstance(Locale.US).format(number);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Clears the focused field and hides the keyboard before a screen closes.
     */
    public static void clear(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null)
            view.clearFocus();
        hideKeyboard(activity);
    }
}
