/*
 * Runs the first-run gate that asks the user to accept the privacy text. The boolean
 * "terms_and_condition" in default shared preferences decides the path. When it is true,
 * MainActivity opens at once. Otherwise the screen shows the text with a tappable privacy link and
 * an Accept button, which stores the flag and then opens MainActivity.
 */
package com.valbetia.vibrantwriter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SplashScreen extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    TextView tvTermsAndCondition ;
    Button btnAccept, btnDecline;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean value = sharedPreferences.getBoolean("terms_and_condition", false);
        if(value){
            // Already accepted: MainActivity starts at once, no layout is set here, and this screen
            // leaves the back stack.
            startActivity(new Intent(SplashScreen.this, MainActivity.class));
            finish();
        }
        else{
            setContentView(R.layout.activity_splash_screen);
            tvTermsAndCondition = (TextView) findViewById(R.id.terms_and_condition);
            btnAccept = (Button) findViewById(R.id.policy_accept);

            String sentence = "By accepting, you agree to our Privacy policy. This application will read and write data from your phone storage";
            // LinkMovementMethod lets taps reach the ClickableSpan set by addClickablePart;
            // without it the span would not respond.
            tvTermsAndCondition.setLinksClickable(true);
            tvTermsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
            tvTermsAndCondition.setText(addClickablePart(sentence), TextView.BufferType.SPANNABLE);

            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("SplashScreen", "OnClicked");
                    finish();
                    sharedPreferences.edit().putBoolean("terms_and_condition",true).apply();
                    startActivity(new Intent(SplashScreen.this,MainActivity.class));
                }
            });
        }
    }

    // Makes the text from each "P" up to the following "." a link to the privacy policy
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        // For the sentence here, the first "P" starts "Privacy". indexOf(".") + 1 ends the span
        // just after "policy.", so the link covers "Privacy policy." including the period.
        int idx1 = str.indexOf("P");
        while (idx1 != -1) {
            int idx2 = str.indexOf(".", idx1) + 1;
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("http://privacy-site.example/app_privacy_and_security_policy.html"));
                    startActivity(browserIntent);
                }
            }, idx1, idx2, 0);
            // The next span starts at a "[" after the current one. The sentence contains no "[",
            // so the loop stops after one span.
            idx1 = str.indexOf("[", idx2);
        }
        return ssb;
    }
}
