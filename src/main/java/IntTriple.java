/** Holder for a triple of integers. */
public final class IntTriple
{
    /** First integer. */
    public int first;
    /** Second integer. */
    public int second;
    /** Third integer. */
    public int third;

    /**
     * All three fields stay at zero.
     */
    public IntTriple()
    {
    }

    public IntTriple(int first, int second, int third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
