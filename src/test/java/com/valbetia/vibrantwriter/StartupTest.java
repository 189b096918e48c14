package com.valbetia.vibrantwriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupTest extends AppHarness {

    @Test
    public void privacyNoticeIsAcceptedOnceThenSkipped() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        TextView notice = splash.findViewById(R.id.terms_and_condition);
        assertTrue(notice.getText().toString().contains("Privacy policy"));
        splash.findViewById(R.id.policy_accept).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("terms_and_condition", false));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        SplashScreen again = Robolectric.setupActivity(SplashScreen.class);
        assertNull(again.findViewById(R.id.terms_and_condition));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(again.isFinishing());
    }
}
