/*
 * Callback handed a permission request's code, permission names and grant results.
 */
package kr.co.callalin.npaccount.listener;

public interface NPRuntimePermissionListener {
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
