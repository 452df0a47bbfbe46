/*
 * Checks that equaliser settings made on the screen are kept, applied by MediaPlayerService, and
 * shown again when the screen is reopened.
 */
package xyz.sydavan.swiftplayer.Equaliser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import xyz.sydavan.swiftplayer.NavigationActivity;
import xyz.sydavan.swiftplayer.R;
import xyz.sydavan.swiftplayer.Services.MediaPlayer.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class EqualiserTest {

    /**
     * The five band seek bars, in the order of the service's band indexes 0 to 4.
     */
    private static final int[] BANDS = {R.id.eq_64, R.id.eq_128, R.id.eq_512, R.id.eq_4kHz, R.id.eq_16kHz};

    private static NavigationActivity openEqualiser() {
        // Opens the app, picks the equaliser drawer item, and idles so the fragment change is
        // carried out.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_equaliser, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingsAreKeptRestoredAndAppliedByTheService() throws Exception {
        NavigationActivity activity = openEqualiser();
        // Band levels from the bottom to the top of the range, -12 to 12.
        int[] levels = {3, -5, 0, 12, -12};
        for (int i = 0; i < BANDS.length; i++) {
            ((SeekBar) activity.findViewById(BANDS[i])).setProgress(levels[i]);
        }
        ((SeekBar) activity.findViewById(R.id.eq_bass_boost)).setProgress(500);
        ((Spinner) activity.findViewById(R.id.eq_reverb_effects)).setSelection(2);
        // Lets work posted by the seek bar and spinner changes run before the service is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects the service to pick up the settings made on the screen.
        MediaPlayerService service = Device.runStartedServices(MediaPlayerService.class);
        for (int i = 0; i < BANDS.length; i++) {
            // Each screen level maps to (level + 12) * 1000, so 3 gives 15000 and -12 gives 0.
            assertEquals((levels[i] + 12) * 1000, service.mEqualizer.getBandLevel((short) i));
        }
        assertEquals(500, service.mBassBoost.getRoundedStrength());
        // Spinner position 2 is expected to select the large-room reverb preset.
        assertEquals(PresetReverb.PRESET_LARGEROOM, service.mReverb.getPreset());
        // A fresh activity has new views, so these values can only come from the kept settings.
        activity = openEqualiser();
        for (int i = 0; i < BANDS.length; i++) {
            assertEquals(levels[i], ((SeekBar) activity.findViewById(BANDS[i])).getProgress());
        }
        assertEquals(500, ((SeekBar) activity.findViewById(R.id.eq_bass_boost)).getProgress());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.eq_reverb_effects)).getSelectedItemPosition());
    }
}
