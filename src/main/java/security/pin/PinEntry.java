/*
 * Holds one pin, a hostname with its hash bytes, and gives it value equality so that equal pins
 * merge in hash-based sets. The combined hash code is computed once in the constructor.
 */
package security.pin;

import java.util.Arrays;

/**
 * Entry within a {@link PinSet} representing a single pin.
 */
public final class PinEntry {
    /** Hostname associated with this pin. */
    public final String hostname;

    public final byte[] hash;

    private final int combinedHash;

    public PinEntry(String hostname, byte[] hash) {
        this.hostname = hostname;
        this.hash = hash;
        // A null hostname throws NullPointerException here.
        int hostnameHashCode = hostname.hashCode();
        int hashHashCode = Arrays.hashCode(hash);
        combinedHash = hostnameHashCode ^ hashHashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof PinEntry)) {
            return false;
        }

        PinEntry other = (PinEntry) o;
        // Different cached hash codes prove inequality, so the byte and string comparisons run
        // only when the codes match.
        if (other.hashCode() != combinedHash) {
            return false;
        }
        if (!Arrays.equals(hash, other.hash)) {
            return false;
        }
        if (!hostname.equals(other.hostname)) {
            return  false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return combinedHash;
    }
}
