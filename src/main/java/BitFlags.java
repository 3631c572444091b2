/**
 * Packs boolean flags into one int: setBit sets or clears bit idx, and isBit tests it.
 */
public final class BitFlags {
    public int bits;

    public BitFlags() {
        this.bits = 0;
    }

    public final void setBit(int idx, boolean value) {
        if (value) {
            this.bits |= 1 << idx;
        } else {
            this.bits &= ~(1 << idx);
        }

    }

    public final boolean isBit(int idx) {
        return (this.bits & 1 << idx) != 0;
    }
}
