/*
 * Static numeric helpers built mostly from basic arithmetic: rounding, inverse trigonometry, exp
 * and natural log through series, integer distance checks, byte reversal, a merge sort and decimal
 * string parsing. The inverse trig functions share one path: asin and acos reduce to atan, atan
 * reduces to a non-negative argument for atanSmall, and atanSmall maps that into a small interval
 * for the atanPoly rational polynomial. exp and ln split off an integer or power-of-two part and
 * pass the remainder to a series. The class keeps no state.
 */
package app.core;

public final class MathUtil {

    /**
     * Return the rounded double value.
     */
    static public int roundHalfAway(double value) {
        // Adding or subtracting 0.5 before truncating toward zero moves halves away from zero: 2.5
        // gives 3 and -2.5 gives -3.
        return (int) (value > 0 ? value + 0.5 : value - 0.5);
    }

    private static void swap(Object with[], int i, int j) {
        Object tmp = with[i];
        with[i] = with[j];
        with[j] = tmp;
    }

    /**
     * To swap two chunks of bits inside a long.
     */
    private static long swap(long x, long offsetA, int shift) {
        // y keeps the masked chunks and x ^ y keeps the others; those are shifted down and masked
        // while y is shifted up, so each pair of chunks trades places.
        long y = (x & offsetA);
        return ((x ^ y) >> shift & (offsetA)) | (y << shift);
    }

    public static int round(double d) {
        // Halves round toward positive infinity: 2.5 gives 3, but -2.5 has floor -3 and a
        // remainder of 0.5, so it returns ceil, which is -2.
        double f = Math.floor(d);
        if (d - f >= 0.5) {
            return (int) Math.ceil(d);
        }

        return (int) f;
    }

    public static double abs(double val) {
        if (val < 0)
            val *= -1;
        return val;
    }

    public static int absInt(int val) {
        if (val < 0)
            val *= -1;
        return val;
    }

    public static double acos(double x) {
        // acos(x) = π/2 - asin(x); inputs outside [-1, 1] give NaN.
        if ((x > 1) || (x < -1)) {
            return Double.NaN;
        }
        return 1.5707963267948966D - asin(x);
    }

    public static double asin(double x) {
        double result;
        boolean isNegative = (x < 0);

        if (isNegative) {
            x = -x;
        }

        if (x > 1) {
            return Double.NaN;
        }

        double sqrt = Math.sqrt(1 - (x * x));
        // Near 1, x / sqrt grows without bound, so the complement π/2 - atan(sqrt / x) is used
        // instead; this also avoids dividing by zero at x = 1.
        if (x > 0.7) {
            result = 3.141592653589793D / 2 - atan(sqrt / x);
        } else {
            result = atan(x / sqrt);
        }

        return isNegative ? -result : result;
    }

    public static double atan(double value) {
        // atan is odd, so negative inputs are negated around atanSmall, which handles only
        // non-negative values.
        if (value > 0) {
            return atanSmall(value);
        }

        return -atanSmall(-value);
    }

    public static double atan2(double x, double y) {
        // Here x is the numerator and y the denominator. The sum equals x when y is zero or
        // negligible next to x, and then the result is ±π/2 by the sign of x.
        if ((x + y == x)) {
            if (x >= 0) {
                return 1.5707963267948966D;
            }
            return -1.5707963267948966D;
        }

        double v = atan(x / y);
        // A negative denominator moves the result by π into the right half-plane: atan2(1, -1) has
        // v = -π/4 and returns 3π/4.
        if (y < 0) {
            if (v <= 0) {
                return v + 3.141592653589793D;
            }
            return v - 3.141592653589793D;
        }

        return v;
    }

    public final static int distanceSquared(int x1, int y1, int ax, int ay) {
        // The differences and squares use long to avoid int overflow, and the result is capped at
        // 2,000,000,000 so that it fits in an int.
        long x = x1 - ax;
        long y = y1 - ay;
        long ret = x * x + y * y;
        if (ret > 2000000000) {
            return 2000000000;
        }
        return (int) ret;
    }

    public static boolean withinRadius(int x1, int y1, int x2, int y2, int radius) {
        return (radius * radius >= distanceSquared(x1, y1, x2, y2));
    }

    public static int compare(int cmp1, int cmp2) {
        return ((cmp1 < cmp2) ? -1 : (cmp1 == cmp2) ? 0 : 1);
    }

    public static long reverseBytes(long value) {
        // reverse the byte order
        value = MathUtil.swap(value, 0x00000000FFFFFFFFL, 32);
        value = MathUtil.swap(value, 0x0000FFFF0000FFFFL, 16);
        value = MathUtil.swap(value, 0x00FF00FF00FF00FFL, 8);

        return value;
    }

    public static boolean withinTolerance(double a, double b, double tolerance) {
        double delta = b - a;
        if (delta < 0) {
            delta *= -1;
        }
        return delta < tolerance;
    }

    public static boolean withinRelativeTolerance(double a, double b, double tolerancePercentage) {
        // tolerancePercentage is used as a plain factor of the smaller value: a = 100, b = 104 and
        // 0.05 give a tolerance of 5, and 4 < 5 returns true.
        double smaller = Math.min(a, b);
        return withinTolerance(a, b, smaller * tolerancePercentage);
    }

    public static double exp(double d) {
        boolean negation = false;

        if (d < 0) {
            d *= -1;
            negation = true;
        }

        // Precision in TaylorSeries. Bigger value = more accurate but much
        // slower!
        int precision = 10;

        if (d > 1000) {
            precision = 21;
        } else if (d > 100) {
            precision = 18;
        } else if (d > 10) {
            precision = 15;
        }

        // The integer part is applied by repeated multiplication by e, which leaves a fraction in
        // [0, 1) for the series, so exp(2.5) = e * e * expSeries(0.5); negative inputs take the
        // reciprocal.
        int prem = (int) d;
        d = d - prem;

        double result = 1.0;

        for (int i = 0; i < prem; i++) {
            result *= Math.E;
        }

        return negation ? 1 / (result * expSeries(d, precision)) : result * expSeries(d, precision);
    }

    public static double expSeries(double d, int precision) {
        double sum = 0;
        double mult = 1.0;
        double passed = 1.0;

        // Sums precision * 10 Taylor terms d^x / x!, with passed holding x! and mult holding d^x;
        // precision 10 gives 100 terms.
        for (int x = 0; x < precision * 10; x++) {
            if (x != 0) {
                passed *= x;
            }
            sum += mult / passed;
            mult *= d;
        }

        return sum;
    }

    private static int bitLength(long val) {
        int bit_cnt = (val > 2000000000L) ? 64 : 32;

        // Counts right shifts until the value reaches zero, which gives the index of the highest
        // set bit: 8 returns 3 and 1 returns 0.
        for (int i = 0; i < bit_cnt; i++) {
            val >>= 1;
            if (val == 0)
                return i;
        }

        return 1;
    }

    public static double ln(double x) {
        int bitLength = bitLength((long) x);
        // For x of at least 1 this writes x = 2^k * m, with k from bitLength and m in [1, 2), so
        // ln x = k ln 2 + ln m; the constant doubled is ln 2. For 10, k = 3 and m = 1.25.
        return bitLength * 2 * 0.346573590279973 + lnSeries(x / (1L << bitLength));
    }

    private static double lnSeries(double d) {
        // Uses ln d = 2 (z + z^3/3 + z^5/5 + ...) with z = (d - 1)/(d + 1), summing the first term
        // and eight more; for d in [1, 2), z is at most 1/3, so the terms shrink quickly.
        double xPom = (d - 1) / (d + 1);
        double sum = xPom * 2;
        int d1 = 0;
        double power = xPom;

        while (d1 < 8) {
            power *= (xPom * xPom);
            double td = ++d1 * 2 + 1;
            sum += 2 / (td) * power;
        }
        return sum;
    }

    public static int max(int arg1, int arg2) {
        if (arg1 <= arg2) {
            return arg2;
        }

        return arg1;
    }

    public static int max3(int a, int b, int c) {
        return ((a >= b) && (a >= c)) ? a : ((b >= a) && (b >= c)) ? b : c;
    }

    private static void mergeSort(Object[] source, Object[] dest,
            int low, int high, int off, Comparison c) {
        int length = high - low;

        // Short ranges are insertion-sorted in place in dest.
        if (length < 7) {
            for (int i = low; i < high; i++)
                for (int j = i; j > low && c.compare(dest[j - 1], dest[j]) > 0; j--)
                    MathUtil.swap(dest, j, j - 1);
            return;
        }

        int destLow = low;
        int destHigh = high;
        // Source and dest trade roles at each level: each half is sorted into source, shifted by
        // off, and then merged back into dest, and negating off keeps the two arrays' indexes
        // aligned.
        low += off;
        high += off;
        int mid = (low + high) >>> 1;
        mergeSort(dest, source, low, mid, -off, c);
        mergeSort(dest, source, mid, high, -off, c);

        for (int i = destLow, p = low, q = mid; i < destHigh; i++) {
            // Ties take the left element, so equal items keep their order.
            if (q >= high || p < mid && c.compare(source[p], source[q]) <= 0) {
                dest[i] = source[p++];
            } else {
                dest[i] = source[q++];
            }
        }
    }

    public static void sort(Object[] arr, Object[] buffer, int length,
            Comparison c) {
        // buffer must hold at least arr.length elements. The result ends up in buffer, where only
        // the range from low to the end is sorted, using arr as scratch for that range. A length
        // at or above arr.length sets low to the last index.
        Object[] dst = buffer;
        System.arraycopy(arr, 0, dst, 0, arr.length);

        int low = length >= arr.length ? arr.length - 1 : length;

        for (int i = 0; i < low; i++) {
            dst[i] = arr[i];
        }

        mergeSort(arr, dst, low, arr.length, 0, c);
    }

    public static int min(int a, int b) {
        if (a < b)
            return a;

        return b;
    }

    /**
     * Arctangent of a non-negative value, reduced to the range of atanPoly.
     * 
     * @param d
     * @return arctangent(d)
     */
    private static double atanSmall(double d) {
        // Maps the input into roughly [-0.414, 0.414] for atanPoly: values below tan(π/8) go
        // straight in, values above tan(3π/8) use π/2 - atan(1/d), and the rest use atan(d) = π/4
        // + atan((d - 1)/(d + 1)).
        if (d < 0.41421356237309503D) {
            return atanPoly(d);
        }
        if (d > 2.414213562373095D) {
            return 1.5707963267948966D - atanPoly(1.0D / d);
        }
        return atanPoly((d - 1.0D) / (d + 1.0D)) + 0.7853981633974483D;
    }

    // calculates atan using pade polynom
    private static double atanPoly(double d) {
        double xsq = d * d;
        return ((((16.15364129822302D * xsq + 268.42548195503974D) * xsq + 1153.029351540485D) * xsq + 1780.406316433197D) * xsq + 896.7859740366387D)
                / (((((xsq + 58.95697050844462D) * xsq + 536.2653740312153D) * xsq + 1666.7838148816338D) * xsq + 2079.33497444541D) * xsq + 896.7859740366387D) * d;
    }

    public final static double parseDouble(String s) {
        int sgn = 1;
        int i = s.length();
        if (i > 0) {
            if (s.charAt(0) == '-') {
                s = s.substring(1);
                sgn = -1;
            }
        }

        i = s.indexOf('.');
        // Without a dot the whole text is parsed as an int, so it must fit in int range.
        if (i < 0) {
            return sgn * Integer.parseInt(s);
        }

        // len counts the dot plus the fraction digits; at most nine fraction digits are kept and
        // the rest are dropped. Example "-3.25": the fraction "25" gets len 2, 25/100 added to 3
        // gives 3.25, and the sign makes it -3.25.
        int len = s.length() - i;
        double val = Integer.parseInt(s.substring(0, i));
        if (len > 9) {
            len = 9;
            s = s.substring(i + 1, i + 10);
        } else {
            s = s.substring(i + 1);
            len--;
        }
        // An empty part, as in "5." or ".5", makes Integer.parseInt throw NumberFormatException.
        double dec = Integer.parseInt(s);
        int div = 1;
        while (len > 0) {
            div *= 10;
            len--;
        }
        dec /= div;
        val = (val < 0) ? val - dec : val + dec;
        val *= sgn;
        return val;
    }

    /**
     * Like parseDouble, but text that is not a number gives defaultValue instead of an exception.
     */
    public static double parseDoubleOrDefault(String s, double defaultValue) {
        try {
            return parseDouble(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Same steps as parseDouble, computed in float precision.
     */
    public static float parseFloat(String s) {
        int sgn = 1;
        int i = s.length();

        if (i > 0) {
            if (s.charAt(0) == '-') {
                s = s.substring(1);
                sgn = -1;
            }
        }

        i = s.indexOf('.');
        if (i < 0) {
            return sgn * Integer.parseInt(s);
        }

        int len = s.length() - i;
        float val = Integer.parseInt(s.substring(0, i));
        if (len > 9) {
            len = 9;
            s = s.substring(i + 1, i + 10);
        } else {
            s = s.substring(i + 1);
            len--;
        }

        if ("0E25".equals(s)) {
            return 0.0f;
        }

        float dec = Integer.parseInt(s);
        int div = 1;
        while (len > 0) {
            div *= 10;
            len--;
        }
        dec /= div;

        val = (val < 0) ? val - dec : val + dec;
        val *= sgn;
        return val;
    }
}
