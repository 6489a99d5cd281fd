/*
 * Runs the Google Play in-app review in two asynchronous steps: it requests a ReviewInfo, and only
 * when that succeeds launches the review flow on the activity held by the LoginSdkImpl singleton.
 * Both outcomes are only logged. Nothing is returned or reported to a caller, so the method gives
 * no signal whether a review was shown.
 */
package com.nortafen.login.thirdparty;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.nortafen.core.utils.Logger;
import com.nortafen.login.main.LoginSdkImpl;

import java.util.Objects;

public class AppReviewHelper {

    private static final String TAG = "AppReviewHelper";
    /**
     * 拉取应用商店评论界面
     */
    public static void launchGooglePlayReview(){
        try {
            Logger.logInfo(TAG, "googlePlayAppReview start.");
            ReviewManager manager = ReviewManagerFactory.create(LoginSdkImpl.getInstance().getActivityRef());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Logger.logInfo(TAG, "googlePlayAppReview success.");
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // The held context is fetched again here and cast to Activity. It must still
                    // be an Activity when the request completes, which is after
                    // launchGooglePlayReview has returned.
                    Task<Void> flow = manager.launchReviewFlow((Activity) LoginSdkImpl.getInstance().getActivityRef(), reviewInfo);
                    flow.addOnCompleteListener(launchTask -> {
                        if (launchTask.isSuccessful()) {
                            Logger.logInfo(TAG, "googlePlayAppReview launch success.");
                            return;
                        }else{
                            // A task that is neither successful nor canceled but reports complete
                            // is logged at info level. The ReviewException error code is read only
                            // in the last branch.
                            if (launchTask.isCanceled()) {
                                Logger.logInfo(TAG, "googlePlayAppReview launch cancel.");
                                return;
                            }else if (launchTask.isComplete()) {
                                Logger.logInfo(TAG, "googlePlayAppReview launch complete.");
                                return;
                            }else {
                                String errMsg = "googlePlayAppReview launch fail. code=" + ((ReviewException)Objects.requireNonNull(launchTask.getException())).getErrorCode();
                                Logger.error(TAG, errMsg);
                                return;
                            }
                        }
                    });
                }else{
                    if (task.isCanceled()) {
                        Logger.logInfo(TAG, "googlePlayAppReview cancel.");
                        return;
                    }else if (task.isComplete()) {
                        Logger.logInfo(TAG, "googlePlayAppReview complete.");
                        return;
                    }else {
                        String errMsg = "googlePlayAppReview fail. code=" + ((ReviewException)Objects.requireNonNull(task.getException())).getErrorCode();
                        Logger.error(TAG, errMsg);
                        return;
                    }
                }
            });

        } catch (Exception e) {
            // Only failures while starting the request reach this catch; the listeners run later,
            // outside this try.
            e.printStackTrace();
        }
    }
}
