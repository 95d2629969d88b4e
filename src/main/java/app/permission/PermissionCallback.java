/*
 * Callback that reports a permission request result by its request code.
 */
package app.permission;

public interface PermissionCallback {
    void onPermissionResult(int requestCode);
}
