/*
 * Shows the screen after the boost stops, with ads, a rate button and a close button. onCreate
 * initializes both ad SDKs, requests an interstitial and wires the buttons. onResume then reloads
 * the banner, which needs sessionManager to be set in onCreate first. Back returns RESULT_OK to
 * the caller, with the launch intent marked "on_back".
 */
package evbetra.app.speakerlouder90.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.utils.InterstitialAdManager;
import evbetra.app.speakerlouder90.utils.SessionManager;

public final class StopBoostActivity extends AppCompatActivity implements View.OnClickListener {
    private Button rateButton;

    private Button closeButton;

    private AdView adView;

    private SessionManager sessionManager;

    private final void loadAd() {
        // Users with "premiumpass" set get no banner; the view is hidden instead of being sent a
        // request.
        if (!this.sessionManager.getBooleanValue("premiumpass", false)) {
            if (this.adView != null) {
                this.adView.setVisibility(View.VISIBLE);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            if (this.adView != null) {
                this.adView.loadAd(adRequest);
            }
            if (this.adView != null) {
                this.adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.e("ads--", i + "");
                        if (adView != null) {
                            // A failed banner is hidden so it leaves no empty space; the error
                            // code is only logged.
                            adView.setVisibility(View.GONE);
                        }
                        super.onAdFailedToLoad(i);
                    }
                });
            }
        } else {
            if (this.adView != null) {
                this.adView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK with "on_back" set to true in the returned intent.
        Intent intent = getIntent();
        intent.putExtra("on_back", true);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so the app is left from this screen.
                finishAffinity();
                return;
            case R.id.btn_rate:
                Context applicationContext = getApplicationContext();
                String packageName = applicationContext.getPackageName();
                // The market scheme targets an installed Play Store app. When no app handles it,
                // startActivity throws ActivityNotFoundException and the web URL below is opened
                // instead.
                Uri parse = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException unused) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    return;
                }
            default:
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_stop_boost);
        // Both ad SDKs are initialized here, before the interstitial request and before onResume
        // loads the banner.
        MobileAds.initialize(this, InitCompleteListener.INSTANCE);
        AudienceNetworkAds.initialize(this);
        this.sessionManager = SessionManager.Companion.getSessionManager(this, "app_session");
        InterstitialAdManager instance = InterstitialAdManager.Companion.getInstance(this, this.sessionManager);
        instance.showInterstitialAd(false, false);
        this.closeButton = findViewById(R.id.btn_close);
        this.rateButton = findViewById(R.id.btn_rate);
        this.adView = findViewById(R.id.adView);
        if (this.rateButton != null) {
            this.rateButton.setOnClickListener(this);
        }
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a newly set premium flag hides the banner; otherwise a fresh
        // banner request is made.
        loadAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
