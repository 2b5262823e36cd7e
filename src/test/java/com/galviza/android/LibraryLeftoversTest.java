/*
 * Drives several small, self-contained classes through their public calls: an info provider
 * assembled by the component runtime, a runtime version string, a process-name reader, an
 * elevation overlay and the settings screen's data binding. None of these tests use the stub
 * server, and each test stands alone. The overlay is checked both with explicit arguments and as
 * it is read from the app theme.
 */
package com.galviza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import app.buildinfo.BuildInfoText;
import app.buildinfo.InfoProvider;
import app.buildinfo.InfoSource;
import app.buildinfo.SetEntry;
import app.theme.ElevationOverlayProvider;
import app.util.ProcessNameReader;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.galviza.android.activity.SettingActivity;
import com.galviza.android.databinding.ActivitySettingBinding;

/** Jobs 38-42: the library-like leftovers, through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryLeftoversTest {

    @Test
    public void providerDescribesRegisteredEntries() {
        // The executor Runnable::run runs component work on the calling thread. The runtime builds
        // InfoSource through the provider, which gets every SetEntry registered into the set.
        InfoSource source = ComponentRuntime.builder(Runnable::run)
                .addComponent(InfoProvider.createProvider())
                .addComponent(Component.intoSet(new SetEntry("a", "1"), SetEntry.class))
                .addComponent(Component.intoSet(new SetEntry("b", "2"), SetEntry.class))
                .build().get(InfoSource.class);
        // A set has no fixed order, so both orders are accepted; each entry appears as name/value,
        // separated by a space.
        assertTrue(Arrays.asList("a/1 b/2", "b/2 a/1").contains(source.describe()));
    }

    @Test
    public void buildInfoTextGivesTheRuntimeVersion() {
        // The version must be three dot-separated numbers, such as 1.2.3.
        assertTrue(BuildInfoText.getInfo().matches("\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    public void processNameIsReadFromCmdlineOnceThereIsAPid() throws Exception {
        // Until a pid is set on ShadowProcess, the reader returns null.
        assertNull(ProcessNameReader.getProcessName());
        int pid = (int) ProcessHandle.current().pid();
        ShadowProcess.setPid(pid);
        // The expected name is taken the same way from the JVM's own cmdline file: the text before
        // the first newline, trimmed.
        String cmdline = new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline")));
        assertEquals(cmdline.split("\n")[0].trim(), ProcessNameReader.getProcessName());
    }

    @Test
    public void overlayDarkensOnlyTheSurfaceWhenEnabled() {
        ElevationOverlayProvider provider = new ElevationOverlayProvider(true, Color.BLACK, Color.RED, Color.WHITE, 2f);
        // At elevation 8 the overlay alpha must be about 0.092, within 0.001.
        assertEquals(0.092f, provider.calculateOverlayAlpha(8f), 0.001f);
        int surface = provider.compositeSurfaceOverlay(8f);
        assertEquals(255, Color.alpha(surface));
        // The composited surface stays fully opaque, and its red channel is reduced but still
        // above green.
        assertTrue(Color.green(surface) < Color.red(surface) && Color.red(surface) < 255);
        // Colours other than the surface pass through unchanged even though the overlay is
        // enabled.
        assertEquals(Color.BLUE, provider.compositeOverlayIfEnabled(Color.BLUE, 8f));

        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ElevationOverlayProvider fromTheme = new ElevationOverlayProvider(themed);
        // AppTheme leaves the overlay disabled, so the surface colour comes back unchanged as
        // white.
        assertFalse(fromTheme.isEnabled());
        assertEquals(Color.WHITE, fromTheme.compositeSurfaceOverlay(8f));
    }

    @Test
    public void settingScreenIsBoundThroughTheAppMapper() {
        // Clears singletons left by earlier tests in this sandbox before the screen is built.
        TestSupport.resetStatics();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView logout = activity.findViewById(R.id.logout_button);
        ActivitySettingBinding binding = DataBindingUtil.findBinding(logout);
        // findBinding returns the binding attached to the view, so its logoutButton field must be
        // that same view.
        assertSame(logout, binding.logoutButton);
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }
}
