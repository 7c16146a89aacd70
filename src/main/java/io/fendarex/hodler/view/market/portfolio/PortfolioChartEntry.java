/*
 * Holds one portfolio chart point: a timestamp with open, close, low and high values. A point
 * starts at zero and is built up by accumulate, so the values become count-weighted sums rather
 * than single prices. Equality and hashing cover the time and all four values.
 */
package io.fendarex.hodler.view.market.portfolio;

public final class PortfolioChartEntry {
    private long time;
    private double open;
    private double close;
    private double low;
    private double high;

    /**
     * All four values start at zero so accumulate can add into them.
     */
    public PortfolioChartEntry(long time) {
        this(time, 0.0, 0.0, 0.0, 0.0);
    }

    public PortfolioChartEntry(long time, double open, double close, double low, double high) {
        this.time = time;
        this.open = open;
        this.close = close;
        this.low = low;
        this.high = high;
    }

    public final long getTime() {
        return this.time;
    }

    /**
     * Adds count times each price to the running totals. From zeros, accumulate(2, 10, 12, 9, 13)
     * gives 20, 24, 18, 26, and then accumulate(0.5, 100, 110, 90, 120) gives 70, 79, 63, 86. The
     * time never changes.
     */
    public final void accumulate(double count, double open, double close, double low, double high) {
        this.open += open * count;
        this.close += close * count;
        this.low += low * count;
        this.high += high * count;
    }

    public final double getClose() {
        return this.close;
    }

    public final double getLow() {
        return this.low;
    }

    public final double getHigh() {
        return this.high;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PortfolioChartEntry) {
                PortfolioChartEntry entry = (PortfolioChartEntry) other;
                // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
                if (this.time == entry.time && Double.compare(this.open, entry.open) == 0 && Double.compare(this.close, entry.close) == 0 && Double.compare(this.low, entry.low) == 0 && Double.compare(this.high, entry.high) == 0) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        long result = this.time;
        // Each 64-bit value is folded to 32 bits by XOR-ing its high half into its low half, then
        // mixed in with multiply-by-31. doubleToLongBits keeps this consistent with the
        // Double.compare equality.
        int hash = (int) (result ^ result >>> 32);
        result = Double.doubleToLongBits(this.open);
        hash = hash * 31 + (int) (result ^ result >>> 32);
        result = Double.doubleToLongBits(this.close);
        hash = hash * 31 + (int) (result ^ result >>> 32);
        result = Double.doubleToLongBits(this.low);
        hash = hash * 31 + (int) (result ^ result >>> 32);
        result = Double.doubleToLongBits(this.high);
        hash = hash * 31 + (int) (result ^ result >>> 32);
        return hash;
    }

    public String toString() {
        return "PortfolioChartEntry(time=" + this.time + ", open=" + this.open + ", close=" + this.close + ", low=" + this.low + ", high=" + this.high + ")";
    }
}
