/*
 * Holds two kinds of fixed data: int index constants whose values run from 0 to 124, and int
 * arrays whose lengths run from 0 to 125. No method runs here, and every field is static, so all
 * data is read through the class name. The index constants are compile-time constants that the
 * Java compiler copies into each class that reads them, while each array is built once when this
 * class initializes. Every non-empty array lists its values in strictly ascending order, so no
 * array repeats a value, though several arrays share values with one another.
 */
package app.resources;

/**
 * Final with only a private constructor, so no subclass can be declared and no instance made
 * outside the class; a read such as StyleableIds.attrIndexA compiles to the literal 2 in the
 * reading class.
 */
public final class StyleableIds
{
    /**
     * Values repeat freely: attrIndexA, attrIndexA1 and attrIndexA4 all equal 2. Two constants of
     * equal value cannot both label cases in one switch, because duplicate case labels fail to
     * compile. Each is a constant variable, so a changed value reaches other classes only after
     * they are recompiled.
     */
    public static final int attrIndexA = 2;
    public static final int attrIndexA0 = 4;
    public static final int attrIndexA1 = 2;
    public static final int attrIndexA4 = 2;
    public static final int attrIndexB = 3;
    public static final int attrIndexB0 = 5;
    public static final int attrIndexB1 = 3;
    public static final int attrIndexB3 = 0;
    public static final int attrIndexC = 4;
    public static final int attrIndexC0 = 6;
    public static final int attrIndexC1 = 4;
    public static final int attrIndexC2 = 0;
    public static final int attrIndexC3 = 1;
    public static final int attrIndexD = 5;
    public static final int attrIndexD0 = 7;
    public static final int attrIndexD1 = 5;
    public static final int attrIndexD2 = 1;
    public static final int attrIndexD3 = 2;
    public static final int attrIndexE0 = 8;
    public static final int attrIndexE1 = 6;
    public static final int attrIndexE3 = 3;
    public static final int attrIndexF = 0;
    public static final int attrIndexF0 = 9;
    public static final int attrIndexF1 = 7;
    public static final int attrIndexF2 = 0;
    public static final int attrIndexF3 = 4;
    public static final int attrIndexG = 1;
    public static final int attrIndexG0 = 10;
    public static final int attrIndexG1 = 8;
    public static final int attrIndexG2 = 1;
    public static final int attrIndexG3 = 5;
    public static final int attrIndexH0 = 11;
    public static final int attrIndexH2 = 2;
    public static final int attrIndexH3 = 10;
    public static final int attrIndexI = 0;
    public static final int attrIndexI0 = 12;
    public static final int attrIndexI1 = 0;
    public static final int attrIndexI2 = 3;
    public static final int attrIndexI3 = 11;
    public static final int attrIndexJ = 1;
    public static final int attrIndexJ0 = 15;
    public static final int attrIndexJ1 = 3;
    public static final int attrIndexJ2 = 4;
    public static final int attrIndexJ3 = 12;
    public static final int attrIndexK = 2;
    public static final int attrIndexK0 = 16;
    public static final int attrIndexK2 = 5;
    public static final int attrIndexK3 = 13;
    public static final int attrIndexL = 3;
    public static final int attrIndexL1 = 0;
    public static final int attrIndexL2 = 6;
    public static final int attrIndexL3 = 14;
    public static final int attrIndexM = 4;
    public static final int attrIndexM0 = 0;
    public static final int attrIndexM1 = 1;
    public static final int attrIndexM2 = 7;
    public static final int attrIndexM3 = 15;
    public static final int attrIndexN = 5;
    public static final int attrIndexN0 = 1;
    public static final int attrIndexN2 = 8;
    public static final int attrIndexO = 6;
    /**
     * From here the suffix-0 constants jump: O0 is 84, P0 is 114, and each later one adds 1 up to
     * Z0 at 124. Only attrIdsL0, with 125 entries, is long enough for these values; indexing any
     * other array here with them throws ArrayIndexOutOfBoundsException, since the next longest
     * arrays hold 29 entries.
     */
    public static final int attrIndexO0 = 84;
    public static final int attrIndexO1 = 0;
    public static final int attrIndexO2 = 9;
    public static final int attrIndexO3 = 0;
    public static final int attrIndexP = 7;
    public static final int attrIndexP0 = 114;
    public static final int attrIndexP1 = 1;
    public static final int attrIndexP2 = 10;
    public static final int attrIndexP3 = 2;
    public static final int attrIndexQ0 = 115;
    public static final int attrIndexQ1 = 2;
    public static final int attrIndexQ2 = 11;
    public static final int attrIndexQ3 = 3;
    public static final int attrIndexR = 0;
    public static final int attrIndexR0 = 116;
    public static final int attrIndexR1 = 3;
    public static final int attrIndexR2 = 12;
    public static final int attrIndexR3 = 4;
    public static final int attrIndexS = 1;
    public static final int attrIndexS0 = 117;
    public static final int attrIndexS1 = 4;
    public static final int attrIndexS2 = 13;
    public static final int attrIndexS3 = 5;
    public static final int attrIndexT = 2;
    public static final int attrIndexT0 = 118;
    public static final int attrIndexT1 = 5;
    public static final int attrIndexT2 = 14;
    public static final int attrIndexT3 = 6;
    public static final int attrIndexU = 3;
    public static final int attrIndexU0 = 119;
    public static final int attrIndexU2 = 15;
    public static final int attrIndexU3 = 7;
    public static final int attrIndexV = 4;
    public static final int attrIndexV0 = 120;
    public static final int attrIndexV1 = 0;
    public static final int attrIndexV2 = 16;
    public static final int attrIndexV3 = 8;
    public static final int attrIndexW = 5;
    public static final int attrIndexW0 = 121;
    public static final int attrIndexW1 = 1;
    public static final int attrIndexW3 = 9;
    public static final int attrIndexX0 = 122;
    public static final int attrIndexX1 = 2;
    public static final int attrIndexX2 = 0;
    public static final int attrIndexX3 = 10;
    public static final int attrIndexY = 0;
    public static final int attrIndexY0 = 123;
    public static final int attrIndexY1 = 3;
    public static final int attrIndexY2 = 1;
    public static final int attrIndexY3 = 11;
    public static final int attrIndexZ = 1;
    public static final int attrIndexZ0 = 124;
    public static final int attrIndexZ1 = 4;
    public static final int attrIndexZ2 = 2;
    public static final int attrIndexZ3 = 12;
    public static final int attrIndexLowerA2 = 5;
    public static final int attrIndexLowerA3 = 3;
    /**
     * LowerA4 through LowerP4 climb by exactly one across sixteen constants, from 13 to 28, and
     * LowerR4 drops back to 0. The value 28 is the last valid index of attrIdsLowerA, which has 29
     * entries.
     */
    public static final int attrIndexLowerA4 = 13;
    public static final int attrIndexLowerB = 0;
    public static final int attrIndexLowerB0 = 0;
    public static final int attrIndexLowerB1 = 0;
    public static final int attrIndexLowerB2 = 6;
    public static final int attrIndexLowerB3 = 4;
    public static final int attrIndexLowerB4 = 14;
    public static final int attrIndexLowerC = 1;
    public static final int attrIndexLowerC0 = 1;
    public static final int attrIndexLowerC2 = 7;
    public static final int attrIndexLowerC4 = 15;
    public static final int attrIndexLowerD = 2;
    public static final int attrIndexLowerD0 = 2;
    public static final int attrIndexLowerD2 = 8;
    public static final int attrIndexLowerD3 = 0;
    public static final int attrIndexLowerD4 = 16;
    public static final int attrIndexLowerE = 3;
    public static final int attrIndexLowerE0 = 3;
    public static final int attrIndexLowerE1 = 0;
    public static final int attrIndexLowerE2 = 9;
    public static final int attrIndexLowerE3 = 1;
    public static final int attrIndexLowerE4 = 17;
    /**
     * The unsuffixed Lower constants rise with gaps: LowerE is 3, LowerF jumps to 7, and values
     * then pass through 9, 10 and 12 on the way to LowerS at 28. Numbers such as 4, 5 and 6 have
     * no unsuffixed Lower constant.
     */
    public static final int attrIndexLowerF = 7;
    public static final int attrIndexLowerF1 = 1;
    public static final int attrIndexLowerF2 = 10;
    public static final int attrIndexLowerF3 = 2;
    public static final int attrIndexLowerF4 = 18;
    public static final int attrIndexLowerG = 9;
    public static final int attrIndexLowerG0 = 1;
    public static final int attrIndexLowerG1 = 2;
    public static final int attrIndexLowerG2 = 11;
    public static final int attrIndexLowerG3 = 3;
    public static final int attrIndexLowerG4 = 19;
    public static final int attrIndexLowerH = 10;
    public static final int attrIndexLowerH0 = 2;
    public static final int attrIndexLowerH1 = 3;
    public static final int attrIndexLowerH2 = 12;
    public static final int attrIndexLowerH3 = 4;
    public static final int attrIndexLowerH4 = 20;
    public static final int attrIndexLowerI = 12;
    public static final int attrIndexLowerI0 = 3;
    public static final int attrIndexLowerI2 = 13;
    public static final int attrIndexLowerI3 = 5;
    public static final int attrIndexLowerI4 = 21;
    public static final int attrIndexLowerJ = 13;
    public static final int attrIndexLowerJ2 = 14;
    public static final int attrIndexLowerJ4 = 22;
    public static final int attrIndexLowerK = 14;
    public static final int attrIndexLowerK0 = 0;
    public static final int attrIndexLowerK2 = 15;
    public static final int attrIndexLowerK3 = 0;
    public static final int attrIndexLowerK4 = 23;
    public static final int attrIndexLowerL = 15;
    public static final int attrIndexLowerL0 = 1;
    public static final int attrIndexLowerL1 = 0;
    public static final int attrIndexLowerL2 = 16;
    public static final int attrIndexLowerL4 = 24;
    public static final int attrIndexLowerM = 17;
    public static final int attrIndexLowerM0 = 2;
    public static final int attrIndexLowerM1 = 1;
    public static final int attrIndexLowerM2 = 17;
    public static final int attrIndexLowerM3 = 0;
    public static final int attrIndexLowerM4 = 25;
    public static final int attrIndexLowerN = 20;
    public static final int attrIndexLowerN0 = 3;
    public static final int attrIndexLowerN1 = 2;
    public static final int attrIndexLowerN2 = 18;
    public static final int attrIndexLowerN3 = 1;
    public static final int attrIndexLowerN4 = 26;
    public static final int attrIndexLowerO = 22;
    public static final int attrIndexLowerO1 = 3;
    public static final int attrIndexLowerO2 = 19;
    public static final int attrIndexLowerO3 = 2;
    public static final int attrIndexLowerO4 = 27;
    public static final int attrIndexLowerP = 25;
    public static final int attrIndexLowerP0 = 0;
    public static final int attrIndexLowerP1 = 4;
    public static final int attrIndexLowerP2 = 20;
    public static final int attrIndexLowerP3 = 3;
    public static final int attrIndexLowerP4 = 28;
    public static final int attrIndexLowerQ = 26;
    public static final int attrIndexLowerQ0 = 1;
    public static final int attrIndexLowerQ1 = 5;
    public static final int attrIndexLowerQ2 = 21;
    public static final int attrIndexLowerQ3 = 4;
    public static final int attrIndexLowerR = 27;
    public static final int attrIndexLowerR0 = 2;
    public static final int attrIndexLowerR1 = 6;
    public static final int attrIndexLowerR2 = 22;
    public static final int attrIndexLowerR3 = 5;
    public static final int attrIndexLowerR4 = 0;
    /**
     * Equals attrIndexLowerP4: both hold 28, the highest index that the 29-entry arrays
     * attrIdsLowerA and attrIdsN3 accept.
     */
    public static final int attrIndexLowerS = 28;
    public static final int attrIndexLowerS0 = 3;
    public static final int attrIndexLowerS1 = 7;
    public static final int attrIndexLowerS3 = 6;
    public static final int attrIndexLowerS4 = 4;
    public static final int attrIndexLowerT0 = 4;
    public static final int attrIndexLowerT2 = 1;
    public static final int attrIndexLowerT3 = 7;
    /**
     * Resets to 0 after LowerS at 28, as LowerW and LowerZ also do; constants of equal value are
     * interchangeable wherever only the int is used.
     */
    public static final int attrIndexLowerU = 0;
    public static final int attrIndexLowerU0 = 5;
    public static final int attrIndexLowerU2 = 5;
    public static final int attrIndexLowerU3 = 8;
    public static final int attrIndexLowerU4 = 0;
    public static final int attrIndexLowerV0 = 6;
    public static final int attrIndexLowerV2 = 7;
    public static final int attrIndexLowerV3 = 9;
    public static final int attrIndexLowerV4 = 1;
    public static final int attrIndexLowerW = 0;
    public static final int attrIndexLowerW2 = 8;
    public static final int attrIndexLowerW3 = 10;
    public static final int attrIndexLowerW4 = 2;
    public static final int attrIndexLowerX0 = 1;
    public static final int attrIndexLowerX3 = 11;
    public static final int attrIndexLowerY0 = 2;
    public static final int attrIndexLowerY1 = 0;
    public static final int attrIndexLowerY2 = 0;
    public static final int attrIndexLowerY3 = 12;
    public static final int attrIndexLowerY4 = 0;
    public static final int attrIndexLowerZ = 0;
    public static final int attrIndexLowerZ0 = 3;
    public static final int attrIndexLowerZ1 = 1;
    public static final int attrIndexLowerZ2 = 2;
    public static final int attrIndexLowerZ3 = 13;
    public static final int attrIndexLowerZ4 = 1;
    /**
     * Unlike the ints above, array fields are not constant variables: each initializer builds a
     * new array during class initialization, and final fixes only the reference, so a write to an
     * element is seen by every later reader of the field. This array has 29 entries, so valid
     * indices run from 0 to 28. Because every array here is ascending, Arrays.binarySearch on it
     * gives a defined result.
     */
    public static final int[] attrIdsLowerA = {2130968659, 2130968666, 2130968667, 2130968825, 2130968826, 2130968827,
            2130968828, 2130968829, 2130968830, 2130968868, 2130968879, 2130968880, 2130968900, 2130968970, 2130968976,
            2130968982, 2130968983, 2130968985, 2130968998, 2130969014, 2130969066, 2130969147, 2130969171, 2130969182,
            2130969183, 2130969286, 2130969289, 2130969377, 2130969393};
    /**
     * One entry, so index 0 is the only valid index; its value also leads attrIdsLowerJ1 and
     * attrIdsH1.
     */
    public static final int[] attrIdsLowerT = {16842931};
    public static final int[] attrIdsLowerV = {16843071};
    /**
     * Zero-length array: a loop over it runs no iterations, and any index, 0 included, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrIdsLowerX = new int[0];
    /**
     * Shares five of its six values with attrIdsLowerA, all but 2130968781, and they keep the same
     * relative order in both arrays.
     */
    public static final int[] attrIdsLowerY = {2130968659, 2130968666, 2130968781, 2130968970, 2130969289, 2130969393};
    public static final int[] attrIdsE = {2130968910, 2130969000};
    public static final int[] attrIdsH = {16842994, 2130968705, 2130968706, 2130969045, 2130969048, 2130969144,
            2130969244, 2130969245};
    /**
     * attrIdsLowerC3 holds these same six values in the same order, yet each initializer makes its
     * own array, so the two compare unequal with == and equal with Arrays.equals, and a write to
     * one leaves the other unchanged.
     */
    public static final int[] attrIdsQ = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] attrIdsX = {16842960, 16843161};
    /**
     * Its first value, 16843161, is also the sole entry of attrIdsLowerJ3 and the last entry of
     * attrIdsX.
     */
    public static final int[] attrIdsLowerA0 = {16843161, 16843849, 16843850, 16843851};
    public static final int[] attrIdsLowerF0 = {16843033, 2130969256, 2130969374, 2130969376};
    public static final int[] attrIdsLowerJ0 = {16843074, 2130969371, 2130969372, 2130969373};
    public static final int[] attrIdsLowerO0 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 19 entries, indices 0 to 18. Its values 2130968934, 2130968942, 2130969337 and 2130969364
     * reappear as the last four entries of attrIdsA3.
     */
    public static final int[] attrIdsLowerW0 = {16842804, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652,
            2130968885, 2130968886, 2130968887, 2130968888, 2130968890, 2130968891, 2130968931, 2130968934, 2130968942,
            2130969022, 2130969037, 2130969337, 2130969364};
    /**
     * The longest array, with 125 entries, so indices run from 0 to 124; that range covers every
     * index constant in the class, whose largest value is 124. Ascending order puts its two
     * smallest values ahead of the run that starts at 2130968577.
     */
    public static final int[] attrIdsL0 = {16842839, 16842926, 2130968577, 2130968578, 2130968580, 2130968582,
            2130968583, 2130968584, 2130968586, 2130968587, 2130968588, 2130968589, 2130968591, 2130968592, 2130968593,
            2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603,
            2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968621,
            2130968622, 2130968623, 2130968626, 2130968627, 2130968647, 2130968683, 2130968698, 2130968699, 2130968700,
            2130968701, 2130968702, 2130968709, 2130968710, 2130968741, 2130968746, 2130968787, 2130968788, 2130968789,
            2130968790, 2130968791, 2130968792, 2130968793, 2130968806, 2130968807, 2130968813, 2130968837, 2130968872,
            2130968875, 2130968876, 2130968881, 2130968883, 2130968893, 2130968894, 2130968897, 2130968898, 2130968899,
            2130968982, 2130968997, 2130969040, 2130969041, 2130969042, 2130969043, 2130969049, 2130969050, 2130969051,
            2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969162, 2130969163, 2130969164,
            2130969170, 2130969172, 2130969202, 2130969203, 2130969204, 2130969205, 2130969219, 2130969226, 2130969227,
            2130969228, 2130969253, 2130969254, 2130969305, 2130969348, 2130969349, 2130969350, 2130969351, 2130969353,
            2130969354, 2130969355, 2130969356, 2130969360, 2130969361, 2130969395, 2130969396, 2130969397, 2130969398,
            2130969411, 2130969414, 2130969415, 2130969416, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422,
            2130969423, 2130969424};
    public static final int[] attrIdsLowerA1 = {2130968633};
    public static final int[] attrIdsLowerC1 = {16843173, 16843551, 2130968634};
    public static final int[] attrIdsLowerD1 = {16843015, 2130968703, 2130968711, 2130968712};
    public static final int[] attrIdsLowerI1 = {2130969020, 2130969263};
    public static final int[] attrIdsLowerJ1 = {16842931, 2130969025, 2130969026, 2130969027, 2130969030, 2130969031,
            2130969032};
    public static final int[] attrIdsLowerK1 = {2130968639, 2130968640, 2130968670, 2130968786, 2130968889, 2130968956,
            2130969251, 2130969367};
    /**
     * Six consecutive values, 2130968935 through 2130968940, each one more than the one before.
     */
    public static final int[] attrIdsLowerT1 = {2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940};
    /**
     * Ten entries, indices 0 to 9; 2130968942, at index 7 here, also appears in attrIdsLowerW0 and
     * attrIdsA3.
     */
    public static final int[] attrIdsLowerU1 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968933,
            2130968941, 2130968942, 2130968943, 2130969405};
    /**
     * Twelve entries, so valid indices run from 0 to 11.
     */
    public static final int[] attrIdsLowerV1 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] attrIdsLowerW1 = {16843173, 16844052};
    public static final int[] attrIdsLowerX1 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968880,
            2130968882, 2130969101, 2130969241};
    public static final int[] attrIdsH1 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] attrIdsK1 = {16843436, 16843437};
    public static final int[] attrIdsN1 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * 23 entries, indices 0 to 22. Its values 16842766 and 16842960 also open attrIdsN1, though
     * 16842960 sits at index 2 here and at index 1 there.
     */
    public static final int[] attrIdsU1 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968594, 2130968612, 2130968614, 2130968635,
            2130968823, 2130968991, 2130968992, 2130969156, 2130969240, 2130969399};
    public static final int[] attrIdsLowerS2 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969176, 2130969268};
    /**
     * Its first value, 16843126, is also the second entry of attrIdsW2.
     */
    public static final int[] attrIdsLowerX2 = {16843126, 16843465, 2130969157};
    public static final int[] attrIdsA2 = {2130969258};
    public static final int[] attrIdsB2 = {2130969158, 2130969161};
    /**
     * 17 entries, indices 0 to 16; its first value also sits at index 1 of attrIdsLowerQ4.
     */
    public static final int[] attrIdsE2 = {16842970, 16843039, 16843296, 16843364, 2130968774, 2130968820, 2130968869,
            2130968957, 2130968993, 2130969023, 2130969200, 2130969201, 2130969217, 2130969218, 2130969269, 2130969290,
            2130969412};
    public static final int[] attrIdsW2 = {16842930, 16843126, 16843131, 16843362, 2130969171};
    /**
     * A separate array whose contents equal those of attrIdsQ; the two are distinct objects under
     * ==.
     */
    public static final int[] attrIdsLowerC3 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] attrIdsLowerJ3 = {16843161};
    /**
     * 14 entries, indices 0 to 13; ascending order puts its three values below 2130969243 first.
     */
    public static final int[] attrIdsLowerL3 = {16843044, 16843045, 16843074, 2130969243, 2130969255, 2130969303,
            2130969304, 2130969306, 2130969368, 2130969369, 2130969370, 2130969402, 2130969403, 2130969404};
    /**
     * 16 entries, indices 0 to 15: twelve values below 2130968934, then the last four, which are
     * shared with attrIdsLowerW0.
     */
    public static final int[] attrIdsA3 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130968934, 2130968942, 2130969337, 2130969364};
    /**
     * 29 entries, indices 0 to 28. Its entries at indices 5 to 10, 2130968825 through 2130968830,
     * match attrIdsLowerA at indices 3 to 8, so the same value sits at a different index in each
     * array.
     */
    public static final int[] attrIdsN3 = {16842927, 16843072, 2130968704, 2130968782, 2130968783, 2130968825,
            2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130969066, 2130969067, 2130969083, 2130969145,
            2130969146, 2130969171, 2130969286, 2130969287, 2130969288, 2130969377, 2130969384, 2130969385, 2130969386,
            2130969387, 2130969388, 2130969389, 2130969391, 2130969392};
    public static final int[] attrIdsLowerQ4 = {16842752, 16842970, 2130969159, 2130969160, 2130969366};
    public static final int[] attrIdsLowerT4 = {16842964, 2130968668, 2130968669};
    /**
     * Its first value, 16842960, sits at index 0 of attrIdsX, index 1 of attrIdsN1 and index 2 of
     * attrIdsU1, so a shared value does not fix a shared index.
     */
    public static final int[] attrIdsLowerX4 = {16842960, 16842994, 16842995};

    /**
     * The only constructor is private, so no instance can be made from outside. Reading an int
     * constant does not trigger class initialization, because its value is copied into the reader,
     * whereas the first read of an array field does, and that is when all the arrays here are
     * built.
     */
    private StyleableIds()
    {
    }
}
