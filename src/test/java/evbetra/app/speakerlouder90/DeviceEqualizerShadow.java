package evbetra.app.speakerlouder90;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for the device's equalizer: Robolectric's own answers only the band count, so this one
 * also answers what a five-band device reports before anything is set: its level range in
 * millibels, each band's flat level and its centre frequency in milliHertz.
 */
@Implements(Equalizer.class)
public class DeviceEqualizerShadow extends ShadowEqualizer {
    static final short MIN_LEVEL = -1500;
    static final short MAX_LEVEL = 1500;
    static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case 1: // level range
                return answer(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort(MIN_LEVEL).putShort(MAX_LEVEL));
            case 2: // a band's level
                return answer(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 0));
            case 3: // a band's centre frequency
                return answer(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(CENTER_FREQUENCIES[key.getInt(4)]));
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    private static Optional<ByteBuffer> answer(ByteBuffer value) {
        value.rewind();
        return Optional.of(value);
    }
}
