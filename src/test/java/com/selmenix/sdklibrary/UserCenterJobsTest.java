/*
 * Checks three user-center jobs run through SdkBridge: the secret code, the exit prompt and the
 * user center dialog. Each is judged by Unity messages, toasts, views and the server's account
 * records.
 */
package com.selmenix.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** Secret code, exit game, user center. */
public class UserCenterJobsTest extends SdkHarness {

    @Test
    public void secretCodeIsTheUsersOrEmpty() throws Exception {
        initSdk();
        // Empty, not null, before any login.
        assertEquals("", SdkBridge.GetSecretCode());
        String uid = loginAsGuest().getJSONObject(Constants.ContentKey).getString("userId");
        // After a guest login it matches the secretCode the server stored for that user id.
        assertEquals(server.account(uid).get("secretCode"), SdkBridge.GetSecretCode());
    }

    @SuppressWarnings("removal")
    @Test
    public void exitGameAsksAndEndsTheProcessOnlyOnConfirm() throws Exception {
        initSdk();
        SdkBridge.ExitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit the game?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses the prompt, and the process goes on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        SdkBridge.ExitGame();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        SecurityManager previous = System.getSecurityManager();
        // An array so the anonymous class can write to it; -1 means checkExit never ran.
        int[] status = {-1};
        // Records the exit code and throws so the JVM survives; the empty checkPermission lets
        // every other check pass, including restoring the previous manager below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit trapped");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            System.setSecurityManager(previous);
        }
        // 0 shows that confirming called System.exit(0).
        assertEquals(0, status[0]);
    }

    @Test
    public void userCenterShowsTheAccountAndSwitchesAccount() throws Exception {
        initSdk();
        SdkBridge.ShowUserCenter();
        // Without a login the user center only shows a toast.
        assertEquals("Could not get the user info, please log in", ShadowToast.getTextOfLatestToast());

        String uid = loginWithGoogle("dave").getJSONObject(Constants.ContentKey).getString("userId");
        // ShowContact opens the same user center dialog, as the checks that follow show.
        SdkBridge.ShowContact("");
        assertTrue(isShowing("rot3_uc_tv_account"));
        assertEquals(server.account(uid).get("displayName"), ((TextView) view(topDialog(), "rot3_uc_tv_account")).getText().toString());
        assertEquals("v1.1.7", ((TextView) view(topDialog(), "rot3_uc_tv_version")).getText().toString());
        click("rot3_uc_btn_switch_account");
        assertEquals(1, lastUnityMessage("Logout").getInt(Constants.ResultKey));
        assertFalse(isShowing("rot3_uc_tv_account"));
        // Switching account drops the token on the server asynchronously, so the record is polled.
        waitFor(() -> !server.account(uid).containsKey("token"));
    }
}
