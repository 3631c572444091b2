/*
 * Every picker calls random, which shares one Random: random(0) and random(-2) give 0, and
 * random(3) gives 0, 1 or 2.
 */
import java.util.Random;

/**
 * Random picks in [0, n); 0 when n is not positive.
 */
public final class Lookup {
    private static final Random random = new Random();

    private Lookup() {
    }

    public static int random(int n) {
        return n <= 0 ? 0 : random.nextInt(n);
    }

    public static int randomIndex(int n) {
        return random(n);
    }

    public static int randomInt(int n) {
        return random(n);
    }

    public static int lookupIndex(int n) {
        return random(n);
    }
}
