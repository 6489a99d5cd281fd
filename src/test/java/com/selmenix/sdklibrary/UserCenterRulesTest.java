/*
 * Drives the user center's sub-screens after a login: each test opens it through SdkBridge, clicks
 * through the dialogs by id name, and checks toasts, views, UserHelper's user info and the
 * server's account records. Server replies arrive asynchronously, so every check that depends on
 * one goes through waitFor. The tests rely on the server's rules, such as one Google account per
 * user and refusing a second email-code request made too soon.
 */
package com.selmenix.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.login.utils.JsToAndroidUtil;
import com.nortafen.login.utils.UserHelper;
import com.nortafen.ui.ROT3WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The user center's parts: bind, order list paging, delete account, email bind, pages, debug taps. */
public class UserCenterRulesTest extends SdkHarness {

    private void openUserCenter() {
        SdkBridge.ShowUserCenter();
        // The bind button showing means the user center dialog is up.
        waitFor(() -> isShowing("rot3_uc_btn_bind"));
    }

    /**
     * Sets the text directly on the field of the newest dialog, with no key events.
     */
    private void type(String idName, String text) {
        ((EditText) view(topDialog(), idName)).setText(text);
    }

    private void bindGoogle(String account) {
        openUserCenter();
        click("rot3_uc_btn_bind");
        waitFor(() -> isShowing("rot3_bind_btn_google"));
        click("rot3_bind_btn_google");
        // Feeds the Google sign-in result straight to the activity; account g-bound gives the
        // id_token t-g-bound.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent()
                .putExtra("account_id", account).putExtra("id_token", "t-" + account));
    }

    @Test
    public void guestBindsGoogleOnceAndADuplicateIsRefused() throws Exception {
        initSdk();
        String uid = loginAsGuest().getJSONObject(Constants.ContentKey).getString("userId");
        bindGoogle("g-bound");
        // Once the bind lands, the server turns the guest's userType into google.
        waitFor(() -> "google".equals(server.account(uid).get("userType")));
        waitFor(() -> "google bound successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("google", UserHelper.getUserInfo().getUserType());
        assertEquals(1, server.account(uid).get("isBound"));
        assertFalse(isShowing("rot3_bind_btn_google"));
        // A second bind is refused on the device, with a toast.
        click("rot3_uc_btn_bind");
        assertEquals("This account is already bound", ShadowToast.getTextOfLatestToast());
        click("rot3_btn_close");

        SdkBridge.Logout();
        // Clearing it lets the attempt reach the server, so the check below sees the server's
        // [3001] refusal instead of the local one.
        PrefsUtils.put("user_is_bind_type", 0); // as on another device, where no bound account logged in yet
        loginAsGuest();
        bindGoogle("g-bound");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("[3001]"));
        assertEquals("[3001]google account is already bound to another user", ShadowToast.getTextOfLatestToast());
        assertEquals("guest", UserHelper.getUserInfo().getUserType());
    }

    @Test
    public void guestBindsAppleThroughTheWebPage() throws Exception {
        initSdk();
        String uid = loginAsGuest().getJSONObject(Constants.ContentKey).getString("userId");
        // Cleared so that the peek below sees only what the Apple button starts.
        shadowOf(activity).clearNextStartedActivities();
        openUserCenter();
        click("rot3_uc_btn_bind");
        waitFor(() -> isShowing("rot3_bind_btn_apple"));
        click("rot3_bind_btn_apple");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18765/pages/apple-bind", page.getStringExtra("url"));
        // The web activity is started with that intent, as the system would, before the page's
        // reply is injected.
        Robolectric.buildActivity(ROT3WebActivity.class, page).setup();
        // The page's reply is passed to JsToAndroidUtil directly; its state carries the user id,
        // e.g. apple-bound-42 for uid 42.
        JsToAndroidUtil.getInstance().appleLoginReturn("{\"state\":\"apple-bound-" + uid + "\",\"code\":\"c\"}");
        waitFor(() -> "apple".equals(server.account(uid).get("userType")));
        waitFor(() -> "apple".equals(UserHelper.getUserInfo().getUserType()));
    }

    @Test
    public void orderListPages() throws Exception {
        initSdk();
        loginWithGoogle("jack");
        for (int i = 1; i <= 6; i++) {
            // A copy of i that the lambda can capture; each payment's reply is awaited before the
            // next payment is sent.
            int count = i;
            SdkBridge.Pay(PayJobsTest.payJson("gift_daily_099"));
            waitFor(() -> unityMessages("Pay").size() == count);
        }
        String newest = lastUnityMessage("Pay").getString("orderId");
        openUserCenter();
        click("rot3_uc_btn_order_list");
        // Six orders at five rows a page give two pages, hence 1/2.
        waitFor(() -> isShowing("rot3_ol_page_index") && "1/2".contentEquals(((TextView) view(topDialog(), "rot3_ol_page_index")).getText()));
        LinearLayout rows = view(topDialog(), "rot3_ol_list_content");
        assertEquals(5, rows.getChildCount());
        assertEquals(newest, ((TextView) rows.getChildAt(0).findViewById(R.id.rot3_ol_item_order_no)).getText().toString());
        assertEquals("0.99 USD", ((TextView) rows.getChildAt(0).findViewById(R.id.rot3_ol_item_amount)).getText().toString());
        Button previous = view(topDialog(), "rot3_ol_btn_previous");
        Button next = view(topDialog(), "rot3_ol_btn_next");
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());

        click("rot3_ol_btn_next");
        waitFor(() -> "2/2".contentEquals(((TextView) view(topDialog(), "rot3_ol_page_index")).getText()));
        // The second page holds 6 - 5 = 1 order: the same five row views are reused, with four of
        // them hidden.
        assertEquals(View.VISIBLE, rows.getChildAt(0).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).getVisibility());
        assertTrue(previous.isEnabled());
        assertFalse(next.isEnabled());

        click("rot3_ol_btn_previous");
        waitFor(() -> "1/2".contentEquals(((TextView) view(topDialog(), "rot3_ol_page_index")).getText()));
        // Going back shows the fifth row again, so hidden rows are restored rather than rebuilt.
        assertEquals(View.VISIBLE, rows.getChildAt(4).getVisibility());
    }

    @Test
    public void deleteAccountNeedsTheImageCode() throws Exception {
        initSdk();
        String uid = loginWithGoogle("kate").getJSONObject(Constants.ContentKey).getString("userId");
        openUserCenter();
        click("rot3_uc_btn_delete_account");
        waitFor(() -> isShowing("rot3_delete_btn_confirm"));
        click("rot3_delete_btn_confirm");
        EditText code = view(topDialog(), "rot3_delete_et_code");
        // The tag is set once the image code arrives, and it is the key that the server's
        // imageCode lookup takes.
        waitFor(() -> code.getTag() != null);
        assertTrue(view(topDialog(), "rot3_delete_layout_delete").isShown());

        click("rot3_delete_btn_delete");
        // An empty code is refused with an error on the field.
        assertEquals("Please enter the verification code", code.getError().toString());
        type("rot3_delete_et_code", "x");
        click("rot3_delete_btn_delete");
        // A wrong code gets the server's [600] toast, and the account stays.
        waitFor(() -> "[600]Could not delete the account".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.account(uid) != null);

        // The right code, fetched from the server by the tag, completes the deletion.
        type("rot3_delete_et_code", server.imageCode(code.getTag().toString()));
        click("rot3_delete_btn_delete");
        waitFor(() -> lastUnityMessage("Logout") != null);
        // Deletion ends in a logout: Unity gets result 1, the server forgets the account and the
        // local user info is cleared.
        assertEquals(1, lastUnityMessage("Logout").getInt(Constants.ResultKey));
        assertEquals("The account was deleted", ShadowToast.getTextOfLatestToast());
        assertNull(server.account(uid));
        assertNull(UserHelper.getUserInfo());
    }

    @Test
    public void emailBindChecksTheEmailAndTheCode() throws Exception {
        initSdk();
        String uid = loginWithGoogle("lena").getJSONObject(Constants.ContentKey).getString("userId");
        openUserCenter();
        click("rot3_uc_btn_email");
        waitFor(() -> isShowing("rot3_be_btn_next"));
        type("rot3_be_et_email", "not-an-email");
        click("rot3_be_btn_next");
        // Malformed addresses are refused on the field.
        assertEquals("Please enter a valid email", ((EditText) view(topDialog(), "rot3_be_et_email")).getError().toString());

        type("rot3_be_et_email", "lena@example.com");
        click("rot3_be_btn_next");
        waitFor(() -> view(topDialog(), "rot3_be_layout_code").isShown());
        click("rot3_be_btn_confirm");
        assertEquals("Please enter the verification code", ((EditText) view(topDialog(), "rot3_be_et_code")).getError().toString());
        // Picks a code sure to differ from the real one: if the real code is 000000, 111111 is
        // typed, otherwise 000000.
        type("rot3_be_et_code", "000000".equals(server.emailCode("lena@example.com")) ? "111111" : "000000");
        click("rot3_be_btn_confirm");
        // A wrong code gets a [400] toast from the server.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("[400]"));

        click("rot3_btn_back");
        // Asking again at once for the same address gets the [500] too-many-requests toast.
        click("rot3_be_btn_next");
        waitFor(() -> "[500]Too many requests, please try again later".equals(ShadowToast.getTextOfLatestToast()));

        // A dot, a plus and a hyphenated domain pass validation, and a different address gets a
        // code at once.
        type("rot3_be_et_email", "lena.m+2@mail.example-host.com");
        click("rot3_be_btn_next");
        waitFor(() -> view(topDialog(), "rot3_be_layout_code").isShown());
        type("rot3_be_et_code", server.emailCode("lena.m+2@mail.example-host.com"));
        click("rot3_be_btn_confirm");
        waitFor(() -> isShowing("rot3_uc_btn_email"));
        assertEquals(1, server.account(uid).get("hasBoundEmail"));
        assertTrue(UserHelper.getUserInfo().hasBoundEmail());
        // The email button's tag becomes TRUE once an email is bound.
        assertEquals(Boolean.TRUE, view(topDialog(), "rot3_uc_btn_email").getTag());
    }

    @Test
    public void pagesOpenOrToastAndTenVersionTapsTurnDebugOn() throws Exception {
        initSdk();
        loginWithGoogle("mia");
        shadowOf(activity).clearNextStartedActivities();
        openUserCenter();
        click("rot3_uc_btn_policy");
        assertEquals("http://127.0.0.1:18765/pages/privacy", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // Removing the help URL from the manifest meta-data after the dialog opened still takes
        // effect, so the URL is read at click time.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("ROT3_PAGE_HELP_URL");
        click("rot3_uc_btn_help");
        assertEquals("The help page is not set", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Nine taps are not enough: a probe logged through Logger.debug still does not appear.
        for (int i = 0; i < 9; i++) {
            click("rot3_uc_tv_version");
        }
        com.nortafen.core.utils.Logger.debug("probe", "before");
        assertFalse(logged("ROT3SDK", "probe. before"));
        // The tenth tap turns debug on; debug("probe", "after") then logs probe. after under
        // ROT3SDK.
        click("rot3_uc_tv_version");
        com.nortafen.core.utils.Logger.debug("probe", "after");
        assertTrue(logged("ROT3SDK", "probe. after"));
    }
}
