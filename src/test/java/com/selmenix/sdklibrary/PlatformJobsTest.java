/*
 * Checks the platform jobs around login: the store review flow, the privacy policy dialog and its
 * stored agreement, extra web pages and their missing-URL toast, and push messages. Results are
 * read from log lines, started intents, toasts and preferences. Debug logging is turned on where a
 * test asserts log lines from the push service.
 */
package com.selmenix.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.entity.H5Page;
import com.nortafen.login.callback.ROT3PolicyCallback;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.service.ROT3FirebaseMessagingService;
import com.nortafen.ui.ROT3WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Store review, privacy policy dialog, extra pages, push messages. */
public class PlatformJobsTest extends SdkHarness {

    @Test
    public void reviewFlowIsRequestedAndLaunched() throws Exception {
        initSdk();
        // OpenReview both requests and launches the review flow on the current activity, and the
        // launch success is logged.
        SdkBridge.OpenReview();
        assertTrue(logged("PlayReview", "requestReviewFlow"));
        assertTrue(logged("PlayReview", "launchReviewFlow on MainActivity"));
        assertTrue(logged("ROT3SDK", "googlePlayAppReview launch success."));
    }

    @Test
    public void privacyPolicyAgreeIsStoredAndSkipsTheDialogLater() throws Exception {
        startActivity();
        List<String> calls = new ArrayList<>();
        // The callback records each call, so one list comparison shows both which answers came and
        // in what order.
        ROT3PolicyCallback callback = new ROT3PolicyCallback() {
            @Override
            public void onAgree() {
                calls.add("agree");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        LoginSdkImpl.getInstance().showPrivacyPolicy(activity, callback);
        // Cancel calls onCancel and stores no agreement.
        click("rot3_policy_btn_cancel");
        assertEquals(List.of("cancel"), calls);
        assertFalse(PrefsUtils.getBoolean("policy_agree", false));

        LoginSdkImpl.getInstance().showPrivacyPolicy(activity, callback);
        // The privacy link opens the privacy page URL in a started activity while the dialog stays
        // up for agree.
        click("rot3_policy_tv_privacy_policy");
        assertEquals("http://127.0.0.1:18765/pages/privacy", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        click("rot3_policy_btn_agree");
        assertEquals(List.of("cancel", "agree"), calls);
        assertTrue(PrefsUtils.getBoolean("policy_agree", false));

        // Once agreement is stored, showPrivacyPolicy shows no dialog and calls onAgree straight
        // away.
        LoginSdkImpl.getInstance().showPrivacyPolicy(activity, callback);
        assertNull(topDialog());
        assertEquals(List.of("cancel", "agree", "agree"), calls);
    }

    @Test
    public void extraPagesOpenTheWebActivityOrToast() throws Exception {
        // Before init, openWebUrl starts no activity.
        LoginSdkImpl.getInstance().openWebUrl("http://127.0.0.1:18765/pages/news");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        initSdk();
        shadowOf(activity).clearNextStartedActivities();
        // After init, an extra page opens ROT3WebActivity with the page URL taken from the app's
        // settings.
        LoginSdkImpl.getInstance().openExtraPage(H5Page.HELP_CENTER);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ROT3WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18765/pages/help", intent.getStringExtra("url"));

        LoginSdkImpl.getInstance().openWebUrl("http://127.0.0.1:18765/pages/news");
        assertEquals("http://127.0.0.1:18765/pages/news", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // Removing the Telegram URL from the manifest metadata makes that page show a toast and
        // start no activity.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("ROT3_PAGE_TELEGRAM_HOME_URL");
        LoginSdkImpl.getInstance().openExtraPage(H5Page.TELEGRAM_HOMEPAGE);
        assertEquals("The Telegram page is not set", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pushTokenAndMessagesAreReceivedAndLogged() {
        Logger.setDebugEnabled(true);
        // An ACTION_NEW_TOKEN intent is handled as a new push token, and both the service and the
        // messaging log record it.
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "push-token-1");
        Robolectric.buildService(ROT3FirebaseMessagingService.class, token).create().startCommand(0, 1);
        assertTrue(logged("ROT3SDK", "ROT3FirebaseMessagingService. onNewToken"));
        assertTrue(logged("FirebaseMessaging", "new token push-token-1"));

        Intent message = new Intent().putExtra("from", "sender-9").putExtra("af-uinstall-tracking", "x");
        // Any other intent is handled as an incoming message, logged with its sender; a new
        // startId is used for the second command.
        Robolectric.buildService(ROT3FirebaseMessagingService.class, message).create().startCommand(0, 2);
        assertTrue(logged("ROT3SDK", "onMessageReceived. From: sender-9"));
    }
}
