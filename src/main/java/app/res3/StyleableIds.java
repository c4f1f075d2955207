/*
 * Fixed int constants: three small indices, two flags and seven int arrays of differing lengths.
 */
package app.res3;

public final class StyleableIds {

    public static final int zeroIndex = 0;
    public static final int oneIndex = 1;
    public static final int twoIndex = 2;

    public static final int zeroFlag = 0;
    public static final int oneFlag = 1;

    /**
     * Array lengths from first to seventh are 5, 7, 10, 3, 2, 12 and 2. The fourth and fifth share
     * two values, and the first and seventh share one.
     */
    public static final int[] firstStyleable = {16843173, 16843551, 16844359, 2130903082, 2130903411};
    public static final int[] secondStyleable = {2130903336, 2130903337, 2130903338, 2130903339, 2130903340, 2130903341, 2130903342};
    public static final int[] thirdStyleable = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903334, 2130903343, 2130903344, 2130903345, 2130903788};
    public static final int[] fourthStyleable = {16842755, 16842960, 16842961};
    public static final int[] fifthStyleable = {16842755, 16842961};
    public static final int[] sixthStyleable = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] seventhStyleable = {16843173, 16844052};
}
