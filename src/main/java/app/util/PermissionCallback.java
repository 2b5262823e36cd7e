package app.util;

/**
 * Result of a PermissionManager request: onGranted when every permission was granted, otherwise
 * onDenied with the first permission that was not.
 */
public abstract class PermissionCallback {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
