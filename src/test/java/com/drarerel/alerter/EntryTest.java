package com.drarerel.alerter;

import static com.drarerel.alerter.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarerel.alerter.view.IntroPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

@RunWith(AlerterTestRunner.class)
public class EntryTest {
    @Before
    public void setUp() {
        server();
    }

    @Test
    public void startWithoutCredentialsOpensTheIntro() {
        EntryPage page = Robolectric.buildActivity(EntryPage.class).setup().get();
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).peekNextStartedActivity();
        assertEquals(IntroPage.class.getName(), next.getComponent().getClassName());
    }
}
