package security.pin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Set of {@link PinEntry} pins with a maximum age.
 */
public final class PinSet {
    /** Empty pin set used to indicate a lack of any pins. */
    public static final PinSet EMPTY = new PinSet(Collections.<PinEntry>emptySet(), Long.MAX_VALUE);

    /** Maximum age for the included set of pins. */
    public final long maxAgeMillis;

    /** The collection of {@link PinEntry} instances contained within this pin set. */
    public final Set<PinEntry> pins;

    /**
     * The set is stored as given, so later changes to it show through pins.
     */
    public PinSet(Set<PinEntry> pins, long maxAgeMillis) {
        if (pins == null) {
            throw new NullPointerException("mPins must not be null");
        }
        this.pins = pins;
        this.maxAgeMillis = maxAgeMillis;
    }

    /**
     * Returns a new {@link Set} with all of the hostnames from this pin set.
     *
     * @return Hostnames from this pin set.
     */
    public Set<String> getHostnames() {
        Set<String> hostnames = new HashSet<>();
        for (PinEntry pin : pins) {
            hostnames.add(pin.hostname);
        }
        return hostnames;
    }
}
