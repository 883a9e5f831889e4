/*
 * Pairs a numerator and a denominator as longs and prints them as "n/d" without reducing.
 */
package unnamed;

public final class Ratio {
    public final long denominator;
    public final long numerator;

    public Ratio(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public long getDenominator() {
        return this.denominator;
    }

    public long getNumerator() {
        return this.numerator;
    }

    @Override
    public String toString() {
        // Prints the pair as stored, so new Ratio(0.5) shows 5000/10000.
        return this.numerator + "/" + this.denominator;
    }

    /**
     * Scales by 10000 and truncates toward zero: 0.12345 gives 1234/10000, and -0.5 gives
     * -5000/10000.
     */
    public Ratio(double d) {
        this((long) (d * 10000.0d), 10000L);
    }
}
