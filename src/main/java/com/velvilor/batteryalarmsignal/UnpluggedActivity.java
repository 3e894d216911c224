/*
 * Screen shown after unplugging that reports how long the battery sat charged, taken from the
 * stored timestamps and worded for the custom-percentage setting when it is on. It loads an
 * interstitial when consent and the preference counters allow, shows the rate dialog at most once
 * per instance when the completion counter is in range, and leaves the task on back, dismiss or
 * dialog close. initAd has to run before loadAd, because loadAd uses the interstitial without a
 * null check; adRequested keeps onResume from requesting again once a request has gone out.
 */
package com.velvilor.batteryalarmsignal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class UnpluggedActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Set in onResume and cleared in onPause; because it is static, it reflects whichever instance
     * changed it last.
     */
    public static boolean isShowing;

    com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Counts consecutive load failures since the last success or the last initAd; the retry cap
     * checks it.
     */
    int adFailureCount = 0;
    /**
     * Set only when loadAd actually sends a request; onResume tries again while it is false.
     */
    boolean adRequested = false;
	boolean ratePromptShown;

    TextView resultText;
    Button dismissButton, shareButton;

    private void maybeShowRatePrompt() {
        if (!Prefs.shouldShowRatePrompt(this)) return;
        // Limits the dialog to once per activity instance, even across repeated onResume calls.
        if (ratePromptShown) return;
        ratePromptShown = true;
        showRateDialog(true);
    }

    @Override
    public void onBackPressed() {
        showAdThenExit();
    }

    /**
     * If interstitialAd.isLoaded() holds, the ad is shown and exitApp() is not called here. Otherwise
     * every activity of the task is finished.
     */
    final void showAdThenExit() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            showAd();
        } else {
            exitApp();
        }
    }

    private String getUnplugDuration() {
        return Prefs.formatElapsedTime(this.getApplicationContext());
    }

    private boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    private void loadAd() {
        if (!AdConsentHelper.canLoadAds(this)) return;
        Prefs.initAdsOnce(this);
        // Consent is checked first; a request also needs the Prefs interstitial gate and no ad
        // already loaded.
        if (Prefs.shouldShowInterstitial(this.getApplicationContext()) && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(AdConsentHelper.buildAdRequest(this));
            adRequested = true;
        }
    }

    private void initAd() {
		Prefs.initAdsOnce(this);
        adFailureCount = 0;
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                // A successful load sets int_count back to 0, so shouldShowInterstitial needs two
                // more counts before the next request.
                Prefs.resetInterstitialCount(getApplicationContext());
                adFailureCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adFailureCount++;
                // Failures 1 to 4 reload and failure 5 stops, so one loadAd leads to at most five
                // requests.
                if (adFailureCount < 5) interstitialAd.loadAd(AdConsentHelper.buildAdRequest(UnpluggedActivity.this));
            }
        });
    }

    private void showRateDialog(final boolean exitOnClose) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);

        builder.setMessage(R.string.dialog_rate_message_from_unplugged);
        builder.setTitle(R.string.dialog_rate_title);
        builder.setPositiveButton(R.string.dialog_rate_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Prefs.disableRatePrompt(getApplicationContext());
                // Accepting disables the prompt and opens the store but does not exit, even when
                // exitOnClose is set.
                openPlayStore();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.dialog_rate_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Prefs.disableRatePrompt(getApplicationContext());
                // Declining leaves the screen only when the dialog was opened with exitOnClose.
                if (exitOnClose) {
                    dialog.dismiss();
                    showAdThenExit();
                }
            }
        });

        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling resets the counter to 0 instead of disabling the prompt, so it can
				// return once the count reaches 4 again.
				Prefs.resetCompletionQty(getApplicationContext());
				if (exitOnClose) showAdThenExit();
			}
		});

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    final void openPlayStore() {
        openPlayStore(this);
    }

    static void openPlayStore(Context context) {
        String packagename = context.getPackageName();

        final Uri uri = Uri.parse("market://details?id=" + packagename);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_DOCUMENT exists only from Lollipop, so older versions get the other
        // two flags alone; NO_HISTORY keeps the store page out of the back stack after it is left.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
            Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK :
            Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;

        intent.addFlags(flags);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("https://play.google.com/store/apps/details?id=" + packagename)));
        }
    }

    final void shareApp() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, getResources().getText(R.string.intent_chooser_send_to)));
    }

    void exitApp() {
        // From API 16, finishAffinity finishes this activity and the ones below it with the same
        // affinity; older versions finish only this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_unplugged);
        initAd();

        ratePromptShown = false;

        resultText = findViewById(R.id.textUnplugged);

        dismissButton = findViewById(R.id.buttonUnpluggedDismiss);
        shareButton = findViewById(R.id.buttonUnpluggedShare);

        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss counts toward the interstitial gate and exits directly, without showing
                // a loaded ad.
                Prefs.incrementInterstitialCount(getApplicationContext());
                exitApp();
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        // Touches outside the window do not finish the activity.
        setFinishOnTouchOutside(false);
        loadAd();
    }

    void showAd() {
        if (isAdLoaded()) {
			interstitialAd.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isShowing = true;
        // From API 24 fromHtml takes a flags argument, and 0 picks the legacy mode that the
        // one-argument call also uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Prefs.isCustomBatteryPercentageEnabled(getApplicationContext())) {
                // The custom-percentage string takes the threshold first and the duration second.
                resultText.setText(Html.fromHtml(String.format(getString(R.string.text_unplugged_result_custom_percentage), Prefs.getCustomBatteryPercentage(getApplicationContext()), getUnplugDuration()), 0));
            } else {
                resultText.setText(Html.fromHtml(String.format(getString(R.string.text_unplugged_result), getUnplugDuration()), 0));
            }
        } else {
            if (Prefs.isCustomBatteryPercentageEnabled(getApplicationContext())) {
                resultText.setText(Html.fromHtml(String.format(getString(R.string.text_unplugged_result_custom_percentage), Prefs.getCustomBatteryPercentage(getApplicationContext()), getUnplugDuration())));
            } else {
                resultText.setText(Html.fromHtml(String.format(getString(R.string.text_unplugged_result), getUnplugDuration())));
            }
        }
        // The share button appears from 4 completions, including after the prompt is disabled at
        // Integer.MAX_VALUE; INVISIBLE keeps its space in the layout.
        if (Prefs.isRateThresholdReached(getApplicationContext())) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.INVISIBLE);
        }

	    maybeShowRatePrompt();

		// Tries again here if onCreate's loadAd sent nothing, for example because consent or the
		// interstitial gate refused it then.
		if (!adRequested) loadAd();
    }

}
