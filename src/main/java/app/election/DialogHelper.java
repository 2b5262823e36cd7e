/*
 * Builds and shows the app's modal dialogs on a given Activity. They cover exit and logout
 * confirmations, saved report and result notices, network, server, timeout and session errors, and
 * a forced update prompt; there is also a loader dialog, which is returned to the caller without
 * being shown. Every method that shows a dialog first checks that the activity is neither
 * destroyed nor finishing, because attaching a dialog to a dead window fails. Buttons either just
 * cancel the dialog or move the user on. Logout and session expiry clear SessionPrefs and start
 * LoginActivity, saved-item notices return to HomeActivity, and all of these start a cleared task.
 */
package app.election;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.galviza.android.R;
import com.galviza.android.activity.HomeActivity;
import com.galviza.android.activity.LoginActivity;

/**
 * This class provides the Loader Dialog and other Miscellaneous dialogs
 * of the app. They provide an easy way to show these global dialogs with
 * minimal coding
 */

public class DialogHelper {
    /**
     * Function creates a dialog box with 'message' and gives the
     * user the option of exiting the app or going back
     *
     * @param activity the activity to show the dialog on and to finish
     */
    public static void confirmExit(final Activity activity) {
        // When the activity is going away, nothing is shown and the caller gets no signal that the
        // dialog was skipped.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Are you sure you want to close the app?");
            // Cancelable, so Back closes the dialog with the same effect as pressing No.
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // This finishes only the current activity. Any other activities in the task
                    // stay.
                    activity.finish();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * This method creates a customized loader/progress dialog for the app
     *
     * @param activity   The context of the application
     * @param cancelable true if the dialog is cancelable else false
     * @return returns the created loader Dialog Object
     */
    public static Dialog createLoaderDialog(Activity activity, boolean cancelable) {
        // The dialog is returned without being shown; the caller decides when to show and dismiss
        // it. The cancelable argument decides whether Back closes it.
        Dialog loaderDialog = new Dialog(activity);
        loaderDialog.setCancelable(cancelable);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        loaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loaderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A transparent window background means only the dailog_loader layout's own drawing
        // appears, with no default dialog panel behind it.
        loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        loaderDialog.setContentView(R.layout.dailog_loader);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = loaderDialog.getWindow();
        // Copying the current attributes first keeps everything else the window already has. Only
        // width and height change, which stretches the dialog across the screen's width.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // This call replaces the soft input mode set earlier. It keeps adjust-resize and also
        // keeps the keyboard hidden while the dialog is up.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return loaderDialog;
    }

    /**
     * show network not available dialog
     *
     */
    public static void showNoInternetDialog(final Activity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("No Internet Connection");
            builder.setIcon(R.drawable.ic_app_small);
            builder.setMessage("A network connection is required to access the app. Please connect to a Cellular or WiFi network.");
            // Opens the system Settings screen. AlertDialog buttons dismiss their dialog, so it is
            // gone when the user comes back.
            builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    activity.startActivity(i);
                }
            });
            builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

    }

    public static void confirmLogout(final Activity activity, final SessionPrefs sessionPrefs) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Are you sure you want to logout?");
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The session is cleared before LoginActivity starts, so the new screen
                    // already sees isLoggedIn as false.
                    sessionPrefs.logout();
                    dialog.cancel();

                    Intent intent = new Intent(activity, LoginActivity.class);
                    // NEW_TASK combined with CLEAR_TASK removes every existing activity in the
                    // task, so Back from the login screen cannot return to signed-in screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    public static void showReportSavedDialog(Activity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Report Saved");
            builder.setMessage("Your Report is saved successfully. You can submit it later from Pending Reports.");
            // Not cancelable, so Ok is the only way out of this dialog, and it leads to
            // HomeActivity.
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intent = new Intent(activity, HomeActivity.class);
                    // Restarts the task at HomeActivity and discards the report screens behind it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);

                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    public static void showResultSavedDialog(Activity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Result Saved");
            builder.setMessage("Your result is saved. You can submit it later from Pending Results.");
            // Same flow as showReportSavedDialog: Back cannot close it, and Ok restarts the task
            // at HomeActivity.
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);

                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * The server error, timeout and user-not-found notices differ only in their text. They stay
     * cancelable by Back, and Ok only closes them.
     */
    public static void showServerErrorDialog(final Activity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(R.drawable.ic_app_small);
            builder.setMessage("Server Error");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }


    public static void showSessionExpiredDialog(final Activity activity, final SessionPrefs sessionPrefs) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Your session has expired!");
            // Back cannot dismiss this dialog, so the only way forward is the Login Again button.
            builder.setCancelable(false);
            builder.setIcon(R.drawable.ic_app_small);
            builder.setPositiveButton("Login Again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Same sequence as confirmLogout: clear the session, close the dialog, then
                    // start LoginActivity in a fresh task.
                    sessionPrefs.logout();
                    dialog.cancel();

                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public static void showTimeoutDialog(final Activity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(R.drawable.ic_app_small);
            builder.setMessage("The connection has timed out.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    public static void showUpdateDialog(final Activity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Update Info");
            builder.setMessage("Your version of Pollwatch is out of date. Please upgrade your app in the Play Store to use this app.");
            // Not cancelable, and its only button leaves the app, so an outdated install cannot go
            // past this dialog.
            builder.setCancelable(false);
            builder.setIcon(R.drawable.ic_app_small);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    //get package name
                    String appPackageName = activity.getPackageName();
                    try {
                        // The market scheme opens the store app's page for this package. If no app
                        // handles that scheme, ActivityNotFoundException triggers the fallback,
                        // which opens the same listing in a browser.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    // finishAffinity closes this activity and all those below it in the task with
                    // the same affinity, so the app exits whichever store page opened.
                    activity.finishAffinity();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public static void showUserNotFoundDialog(final Activity activity) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(R.drawable.ic_app_small);
            builder.setMessage("User not found");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

}
