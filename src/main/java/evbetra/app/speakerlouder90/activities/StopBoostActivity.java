package evbetra.app.speakerlouder90.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
    /**
     * Lets the anonymous AdListener below reach the private adView field.
     */
    public static final AdView access$getAdView$p(StopBoostActivity stopBoostActivity) {
        return stopBoostActivity.adView;
    }
    private Button rateButton;

    private Button closeButton;

    private AdView adView;

    private SessionManager sessionManager;

    /**
     * Runs on every onResume, so each resume issues a new banner request unless "premiumpass" is
     * set, in which case the banner is hidden.
     */
    private final void loadAd() {
        SessionManager sessionManager_ = this.sessionManager;
        // Default-argument overload: the fallback value takes its default
        if (!sessionManager_.getBooleanValue("premiumpass", false)) {
            AdView adView2 = this.adView;
            if (adView2 != null) {
                // 0 is View.VISIBLE and 8 is View.GONE, so a hidden banner takes no layout space.
                adView2.setVisibility(0);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView_ = this.adView;
            if (adView_ != null) {
                adView_.loadAd(adRequest);
            }
            AdView adView_2 = this.adView;
            if(adView_2 != null) {
                adView_2.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // On a failed load the error code is logged and the banner is collapsed.
                        Log.e("ads--", i + "");
                        ViewGroup adView = StopBoostActivity.access$getAdView$p(StopBoostActivity.this);
                        if (adView != null) {
                            adView.setVisibility(8);
                        }
                        super.onAdFailedToLoad(i);
                    }
                });
            }
        } else {
            AdView adView3 = this.adView;
            if (adView3 != null) {
                adView3.setVisibility(8);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets result -1 (RESULT_OK) with "on_back" set to true in the returned intent.
        Intent intent = getIntent();
        intent.putExtra("on_back", true);
        setResult(-1, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                // Closes this activity and the ones below it in the task that share its affinity.
                finishAffinity();
                return;
            case R.id.btn_rate:
                Context applicationContext = getApplicationContext();
                String packageName = applicationContext.getPackageName();
                // The market scheme needs a store app; without one, the catch opens the web
                // listing instead.
                Uri parse = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                intent.addFlags(1208483840);
                try {
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException unused) {
                    Context applicationContext2 = getApplicationContext();
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + applicationContext2.getPackageName())));
                    return;
                }
            default:
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_stop_boost);
        // Both ad SDKs are initialized before the interstitial is requested below.
        MobileAds.initialize(this, InitCompleteListener.INSTANCE);
        AudienceNetworkAds.initialize(this);
        this.sessionManager = SessionManager.Companion.getSessionManager(this, "app_session");
        SessionManager sessionManager_ = this.sessionManager;
        InterstitialAdManager instance = InterstitialAdManager.Companion.getInstance(this, sessionManager_);
        instance.showInterstitialAd(false, false);
        this.closeButton = (Button) findViewById(R.id.btn_close);
        this.rateButton = (Button) findViewById(R.id.btn_rate);
        // findViewById returns null when the id is absent from the layout, hence the null checks
        // before use.
        this.adView = (AdView) findViewById(R.id.adView);
        Button button2 = this.rateButton;
        if (button2 != null) {
            button2.setOnClickListener(this);
        }
        Button button = this.closeButton;
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
