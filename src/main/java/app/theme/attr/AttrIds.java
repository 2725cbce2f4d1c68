/*
 * Holds two kinds of fixed data: int arrays of attribute ids, and int constants that give
 * positions inside those arrays. Each index constant is a position in one array, so it means
 * something only beside the array it was written for. The ids in each array run in ascending
 * order. Several arrays share single ids or whole runs of ids, usually at different positions.
 * Every field is static and final, and the private constructor keeps outside code from making an
 * instance.
 */
package app.theme.attr;

/**
 * Attribute id arrays for styled views and the indexes of single attributes within them.
 */
public final class AttrIds
{
	/**
	 * Index constants from here down are plain positions, not ids. Many share a value: attrIndexA,
	 * attrIndexJ and attrIndexD2 are all 4. Equal values do not mean the same attribute, since
	 * each counts from 0 in its own array. An index must be below the length of the array it is
	 * used with. For example, 4 selects 2130969289 in the six-id attrIdsLowD, but it is out of
	 * range for the two-id attrIdsLowE.
	 */
	public static final int attrIndexA = 4;

	/**
	 * These are compile-time constants, so Java copies their values into every class that reads
	 * them. After a change here, code that uses them must be recompiled, or it keeps the old
	 * number.
	 */
	public static final int attrIndexA1 = 13;

	/**
	 * The 2-suffixed constants from here climb from 1 to 14 at attrIndexL2. The array they index
	 * therefore needs at least 15 ids.
	 */
	public static final int attrIndexA2 = 1;

	public static final int attrIndexB = 5;

	public static final int attrIndexB1 = 16;

	public static final int attrIndexB2 = 2;

	public static final int attrIndexC1 = 17;

	public static final int attrIndexC2 = 3;

	public static final int attrIndexD2 = 4;

	public static final int attrIndexE2 = 5;

	/**
	 * The one-letter constants from attrIndexF (0) through attrIndexZ (20) step up by one. The
	 * array they index therefore needs at least 21 ids. A value of 0 is the first position of any
	 * non-empty array, including one-id arrays such as attrIdsLowB.
	 */
	public static final int attrIndexF = 0;

	public static final int attrIndexF1 = 0;

	public static final int attrIndexF2 = 6;

	public static final int attrIndexG = 1;

	public static final int attrIndexG2 = 7;

	public static final int attrIndexH = 2;

	public static final int attrIndexH2 = 8;

	public static final int attrIndexI = 3;

	public static final int attrIndexI0 = 1;

	public static final int attrIndexI1 = 0;

	public static final int attrIndexI2 = 9;

	public static final int attrIndexJ = 4;

	public static final int attrIndexJ0 = 2;

	public static final int attrIndexJ2 = 10;

	public static final int attrIndexK = 5;

	public static final int attrIndexK0 = 3;

	public static final int attrIndexK1 = 0;

	public static final int attrIndexK2 = 12;

	public static final int attrIndexL = 6;

	public static final int attrIndexL0 = 6;

	public static final int attrIndexL1 = 1;

	public static final int attrIndexL2 = 14;

	public static final int attrIndexM = 7;

	public static final int attrIndexM0 = 7;

	public static final int attrIndexN = 8;

	public static final int attrIndexN0 = 8;

	public static final int attrIndexO = 9;

	public static final int attrIndexO0 = 9;

	public static final int attrIndexO2 = 0;

	public static final int attrIndexP = 10;

	public static final int attrIndexP0 = 10;

	public static final int attrIndexP2 = 1;

	public static final int attrIndexQ = 11;

	public static final int attrIndexQ0 = 11;

	public static final int attrIndexQ2 = 2;

	public static final int attrIndexR = 12;

	public static final int attrIndexR0 = 12;

	public static final int attrIndexS = 13;

	public static final int attrIndexS0 = 13;

	public static final int attrIndexT = 14;

	public static final int attrIndexT0 = 16;

	public static final int attrIndexU = 15;

	public static final int attrIndexU0 = 17;

	public static final int attrIndexV = 16;

	public static final int attrIndexW = 17;

	public static final int attrIndexW0 = 0;

	public static final int attrIndexW1 = 0;

	public static final int attrIndexX = 18;

	public static final int attrIndexY = 19;

	public static final int attrIndexY0 = 0;

	public static final int attrIndexZ = 20;

	public static final int attrIndexZ0 = 1;

	public static final int attrIndexZ1 = 0;

	/**
	 * Values of 21 and above need an array with more than 21 ids. The arrays here that are long
	 * enough are attrIdsLowA, attrIdsLowS, attrIdsE, attrIdsN1, attrIdsG1b, attrIdsX2, attrIdsM2
	 * and attrIdsR2b. The 19-id attrIdsLowR, for example, cannot take any of them.
	 */
	public static final int attrIndexLowA0 = 21;

	public static final int attrIndexLowA2 = 1;

	public static final int attrIndexLowB0 = 22;

	public static final int attrIndexLowB2 = 2;

	public static final int attrIndexLowC0 = 23;

	public static final int attrIndexLowC2 = 3;

	public static final int attrIndexLowD0 = 24;

	public static final int attrIndexLowD1 = 0;

	public static final int attrIndexLowD2 = 4;

	public static final int attrIndexLowE0 = 25;

	public static final int attrIndexLowE1 = 1;

	public static final int attrIndexLowE2 = 5;

	public static final int attrIndexLowF0 = 26;

	public static final int attrIndexLowF1 = 2;

	public static final int attrIndexLowF2 = 6;

	public static final int attrIndexLowG0 = 27;

	public static final int attrIndexLowG2 = 7;

	public static final int attrIndexLowH0 = 28;

	public static final int attrIndexLowH2 = 8;

	public static final int attrIndexLowI0 = 29;

	public static final int attrIndexLowI2 = 9;

	public static final int attrIndexLowJ0 = 30;

	public static final int attrIndexLowK0 = 31;

	public static final int attrIndexLowL0 = 32;

	public static final int attrIndexLowL2 = 0;

	public static final int attrIndexM2 = 0;

	public static final int attrIndexLowM0 = 33;

	public static final int attrIndexLowM2 = 1;

	public static final int attrIndexN2 = 1;

	public static final int attrIndexLowN0 = 34;

	/**
	 * From here the 1-suffixed constants step up by one from 0 to 12 at attrIndexLowZ1. They fit
	 * only an array of at least 13 ids.
	 */
	public static final int attrIndexLowN1 = 0;

	public static final int attrIndexLowN2 = 2;

	public static final int attrIndexLowO0 = 35;

	public static final int attrIndexLowO1 = 1;

	public static final int attrIndexLowO2 = 3;

	public static final int attrIndexLowP0 = 37;

	public static final int attrIndexLowP1 = 2;

	public static final int attrIndexLowP2 = 4;

	public static final int attrIndexLowQ0 = 38;

	public static final int attrIndexLowQ1 = 3;

	public static final int attrIndexLowQ2 = 5;

	/**
	 * 39 is the largest index in the class. Only an array of 40 or more ids can take it:
	 * attrIdsLowS (125 ids), attrIdsE (40) or attrIdsG1b (45).
	 */
	public static final int attrIndexLowR0 = 39;

	public static final int attrIndexLowR1 = 4;

	public static final int attrIndexLowS1 = 5;

	/**
	 * The 0-suffixed values restart at 0 here and climb to 5 at attrIndexLowY0. They fit any array
	 * of six or more ids. A shorter one, such as the four-id attrIdsLowK, has nothing at positions
	 * 4 or 5.
	 */
	public static final int attrIndexLowT0 = 0;

	public static final int attrIndexLowT1 = 6;

	public static final int attrIndexLowU0 = 1;

	public static final int attrIndexLowU1 = 7;

	public static final int attrIndexLowV0 = 2;

	public static final int attrIndexLowV1 = 8;

	/**
	 * attrIndexW2 through attrIndexZ2 run from 0 to 3. They fit an array of at least four ids.
	 */
	public static final int attrIndexW2 = 0;

	public static final int attrIndexLowW0 = 3;

	public static final int attrIndexLowW1 = 9;

	public static final int attrIndexX2 = 1;

	public static final int attrIndexLowX0 = 4;

	public static final int attrIndexLowX1 = 10;

	public static final int attrIndexY2 = 2;

	public static final int attrIndexLowY0 = 5;

	public static final int attrIndexLowY1 = 11;

	public static final int attrIndexZ2 = 3;

	public static final int attrIndexLowZ1 = 12;

	public static final int attrIndexLowZ2 = 0;

	/**
	 * Holds 29 ids, at positions 0 to 28. Inserting a new id at its sorted place moves every later
	 * id up one position. Any index constant pointing past the insertion point must then grow by
	 * one to keep naming the same attribute. For example, an id inserted after the first would
	 * push 2130968666 from position 1 to 2.
	 */
	public static final int[] attrIdsLowA = new int[]
	{
		2130968659,
		2130968666,
		2130968667,
		2130968825,
		2130968826,
		2130968827,
		2130968828,
		2130968829,
		2130968830,
		2130968868,
		2130968879,
		2130968880,
		2130968900,
		2130968970,
		2130968976,
		2130968982,
		2130968983,
		2130968985,
		2130968998,
		2130969014,
		2130969066,
		2130969147,
		2130969171,
		2130969182,
		2130969183,
		2130969286,
		2130969289,
		2130969377,
		2130969393,
	};

	/**
	 * Holds a single id, so 0 is its only valid index. The same id also opens attrIdsE0 and
	 * attrIdsJ1, at position 0 in each.
	 */
	public static final int[] attrIdsLowB = new int[]
	{
		16842931,
	};

	/**
	 * Its single id is also the first entry of attrIdsD, so both arrays give it index 0.
	 */
	public static final int[] attrIdsLowC = new int[]
	{
		16843071,
	};

	/**
	 * Five of its six ids also appear in attrIdsLowA, but at other positions. For example,
	 * 2130968970 is at 3 here and at 13 there. An index written for one of these arrays cannot be
	 * reused for the other.
	 */
	public static final int[] attrIdsLowD = new int[]
	{
		2130968659,
		2130968666,
		2130968781,
		2130968970,
		2130969289,
		2130969393,
	};

	public static final int[] attrIdsLowE = new int[]
	{
		2130968910,
		2130969000,
	};

	public static final int[] attrIdsLowF = new int[]
	{
		16842994,
		2130968705,
		2130968706,
		2130969045,
		2130969048,
		2130969144,
		2130969244,
		2130969245,
	};

	/**
	 * Holds the same six ids, in the same order, as attrIdsS2, so a position read from one names
	 * the same id in the other. The two are separate arrays, so an edit to one does not carry over
	 * to the other.
	 */
	public static final int[] attrIdsLowG = new int[]
	{
		16843036,
		16843156,
		16843157,
		16843158,
		16843532,
		16843533,
	};

	/**
	 * Its second id, 16843161, is also the only id of attrIdsT2 and the first of attrIdsLowI. Its
	 * position is 1 here but 0 in both of those.
	 */
	public static final int[] attrIdsLowH = new int[]
	{
		16842960,
		16843161,
	};

	public static final int[] attrIdsLowI = new int[]
	{
		16843161,
		16843849,
		16843850,
		16843851,
	};

	public static final int[] attrIdsLowJ = new int[]
	{
		16842964,
		16843919,
		16844096,
		2130968900,
		2130968911,
		2130969035,
		2130969036,
	};

	public static final int[] attrIdsLowK = new int[]
	{
		2130969259,
		2130969260,
		2130969261,
		2130969262,
	};

	public static final int[] attrIdsLowL = new int[]
	{
		2130969033,
		2130969034,
	};

	public static final int[] attrIdsLowO = new int[]
	{
		16843033,
		2130969256,
		2130969374,
		2130969376,
	};

	public static final int[] attrIdsLowP = new int[]
	{
		16843074,
		2130969371,
		2130969372,
		2130969373,
	};

	public static final int[] attrIdsLowQ = new int[]
	{
		16842804,
		16843117,
		16843118,
		16843119,
		16843120,
		16843666,
		16843667,
	};

	/**
	 * Holds 19 ids, at positions 0 to 18. Every index constant of 19 or more is out of its range.
	 */
	public static final int[] attrIdsLowR = new int[]
	{
		16842804,
		2130968648,
		2130968649,
		2130968650,
		2130968651,
		2130968652,
		2130968885,
		2130968886,
		2130968887,
		2130968888,
		2130968890,
		2130968891,
		2130968931,
		2130968934,
		2130968942,
		2130969022,
		2130969037,
		2130969337,
		2130969364,
	};

	/**
	 * The longest array, with 125 ids at positions 0 to 124. Every index constant in the class, up
	 * to 39, falls inside it.
	 */
	public static final int[] attrIdsLowS = new int[]
	{
		16842839,
		16842926,
		2130968577,
		2130968578,
		2130968580,
		2130968582,
		2130968583,
		2130968584,
		2130968586,
		2130968587,
		2130968588,
		2130968589,
		2130968591,
		2130968592,
		2130968593,
		2130968595,
		2130968596,
		2130968597,
		2130968598,
		2130968599,
		2130968600,
		2130968601,
		2130968602,
		2130968603,
		2130968604,
		2130968605,
		2130968606,
		2130968607,
		2130968608,
		2130968609,
		2130968610,
		2130968611,
		2130968621,
		2130968622,
		2130968623,
		2130968626,
		2130968627,
		2130968647,
		2130968683,
		2130968698,
		2130968699,
		2130968700,
		2130968701,
		2130968702,
		2130968709,
		2130968710,
		2130968741,
		2130968746,
		2130968787,
		2130968788,
		2130968789,
		2130968790,
		2130968791,
		2130968792,
		2130968793,
		2130968806,
		2130968807,
		2130968813,
		2130968837,
		2130968872,
		2130968875,
		2130968876,
		2130968881,
		2130968883,
		2130968893,
		2130968894,
		2130968897,
		2130968898,
		2130968899,
		2130968982,
		2130968997,
		2130969040,
		2130969041,
		2130969042,
		2130969043,
		2130969049,
		2130969050,
		2130969051,
		2130969052,
		2130969053,
		2130969054,
		2130969055,
		2130969056,
		2130969057,
		2130969162,
		2130969163,
		2130969164,
		2130969170,
		2130969172,
		2130969202,
		2130969203,
		2130969204,
		2130969205,
		2130969219,
		2130969226,
		2130969227,
		2130969228,
		2130969253,
		2130969254,
		2130969305,
		2130969348,
		2130969349,
		2130969350,
		2130969351,
		2130969353,
		2130969354,
		2130969355,
		2130969356,
		2130969360,
		2130969361,
		2130969395,
		2130969396,
		2130969397,
		2130969398,
		2130969411,
		2130969414,
		2130969415,
		2130969416,
		2130969418,
		2130969419,
		2130969420,
		2130969421,
		2130969422,
		2130969423,
		2130969424,
	};

	public static final int[] attrIdsLowT = new int[]
	{
		2130968668,
		2130968900,
		2130968919,
		2130968920,
		2130968921,
		2130968922,
		2130968923,
		2130968977,
	};

	public static final int[] attrIdsLowU = new int[]
	{
		2130968900,
		2130969008,
		2130969010,
		2130969012,
		2130969013,
		2130969017,
		2130969018,
		2130969019,
		2130969021,
		2130969102,
	};

	public static final int[] attrIdsLowV = new int[]
	{
		2130968668,
		2130968677,
		2130968678,
		2130968680,
		2130968681,
		2130969235,
		2130969238,
	};

	public static final int[] attrIdsC = new int[]
	{
		2130968633,
	};

	public static final int[] attrIdsD = new int[]
	{
		16843071,
		16843072,
		2130968721,
		2130968722,
		2130968723,
		2130968724,
		2130968725,
		2130968726,
		2130968831,
		2130968832,
		2130968833,
		2130968834,
		2130968835,
	};

	/**
	 * Holds 40 ids, at positions 0 to 39. It ends exactly at the largest index constant, 39, so
	 * that position reads its last id, 2130969365.
	 */
	public static final int[] attrIdsE = new int[]
	{
		16842804,
		16842904,
		16842923,
		16843039,
		16843087,
		16843237,
		2130968743,
		2130968744,
		2130968745,
		2130968747,
		2130968748,
		2130968749,
		2130968751,
		2130968752,
		2130968753,
		2130968754,
		2130968755,
		2130968756,
		2130968757,
		2130968762,
		2130968763,
		2130968764,
		2130968766,
		2130968774,
		2130968775,
		2130968776,
		2130968777,
		2130968778,
		2130968779,
		2130968780,
		2130968906,
		2130968975,
		2130968986,
		2130968990,
		2130969212,
		2130969235,
		2130969238,
		2130969242,
		2130969362,
		2130969365,
	};

	public static final int[] attrIdsS0 = new int[]
	{
		2130968742,
		2130968758,
		2130968759,
		2130968760,
		2130969246,
		2130969247,
	};

	public static final int[] attrIdsZ0 = new int[]
	{
		2130968784,
		2130968785,
		2130968836,
		2130968912,
		2130968913,
		2130968914,
		2130968915,
		2130968916,
		2130968917,
		2130968918,
		2130969214,
		2130969216,
		2130969264,
		2130969377,
		2130969378,
		2130969394,
	};

	public static final int[] attrIdsA0 = new int[]
	{
		2130969028,
		2130969029,
	};

	public static final int[] attrIdsB0 = new int[]
	{
		16843173,
		16843551,
		2130968634,
	};

	public static final int[] attrIdsC0 = new int[]
	{
		16843015,
		2130968703,
		2130968711,
		2130968712,
	};

	public static final int[] attrIdsD0 = new int[]
	{
		2130969020,
		2130969263,
	};

	public static final int[] attrIdsE0 = new int[]
	{
		16842931,
		2130969025,
		2130969026,
		2130969027,
		2130969030,
		2130969031,
		2130969032,
	};

	public static final int[] attrIdsF0 = new int[]
	{
		2130968687,
		2130968688,
	};

	public static final int[] attrIdsG0 = new int[]
	{
		2130968639,
		2130968640,
		2130968670,
		2130968786,
		2130968889,
		2130968956,
		2130969251,
		2130969367,
	};

	/**
	 * Holds 18 ids, at positions 0 to 17. None of the index constants from 18 upward can be used
	 * with it.
	 */
	public static final int[] attrIdsH0 = new int[]
	{
		2130968660,
		2130968668,
		2130968669,
		2130968682,
		2130968878,
		2130968884,
		2130968900,
		2130968924,
		2130968925,
		2130968975,
		2130968984,
		2130969084,
		2130969177,
		2130969212,
		2130969235,
		2130969238,
		2130969242,
		2130969408,
	};

	public static final int[] attrIdsV0 = new int[]
	{
		2130968676,
	};

	public static final int[] attrIdsX0 = new int[]
	{
		2130969015,
		2130969039,
	};

	public static final int[] attrIdsA1 = new int[]
	{
		2130968935,
		2130968936,
		2130968937,
		2130968938,
		2130968939,
		2130968940,
	};

	public static final int[] attrIdsB1 = new int[]
	{
		16844082,
		16844083,
		16844095,
		16844143,
		16844144,
		2130968933,
		2130968941,
		2130968942,
		2130968943,
		2130969405,
	};

	public static final int[] attrIdsC1 = new int[]
	{
		16843017,
		16843264,
		2130968950,
	};

	public static final int[] attrIdsG1 = new int[]
	{
		16843165,
		16843166,
		16843169,
		16843170,
		16843171,
		16843172,
		16843265,
		16843275,
		16844048,
		16844049,
		16844050,
		16844051,
	};

	public static final int[] attrIdsH1 = new int[]
	{
		16843173,
		16844052,
	};

	public static final int[] attrIdsI1 = new int[]
	{
		16842927,
		16842948,
		16843046,
		16843047,
		16843048,
		2130968880,
		2130968882,
		2130969101,
		2130969241,
	};

	public static final int[] attrIdsJ1 = new int[]
	{
		16842931,
		16842996,
		16842997,
		16843137,
	};

	public static final int[] attrIdsK1 = new int[]
	{
		16843436,
		16843437,
	};

	public static final int[] attrIdsL1 = new int[]
	{
		2130968661,
		2130968662,
		2130968663,
		2130968664,
	};

	/**
	 * Holds 18 ids. Its last four, from position 14, are the whole of attrIdsD1. So 2130969235
	 * sits at 14 here and at 0 there.
	 */
	public static final int[] attrIdsM1 = new int[]
	{
		16843191,
		16843192,
		16843193,
		16843194,
		2130968668,
		2130968669,
		2130968856,
		2130968985,
		2130968987,
		2130968988,
		2130968989,
		2130968991,
		2130968992,
		2130969212,
		2130969235,
		2130969238,
		2130969266,
		2130969267,
	};

	/**
	 * Positions 0 and 1 hold the same two ids as attrIdsJ1b, so those two arrays agree on those
	 * positions.
	 */
	public static final int[] attrIdsD1 = new int[]
	{
		2130969235,
		2130969238,
		2130969266,
		2130969267,
	};

	/**
	 * Holds the same single id as attrIdsH1b and attrIdsV2. Each of the three is a separate array
	 * object, so comparing them by reference gives false even though their contents are equal.
	 */
	public static final int[] attrIdsE1b = new int[]
	{
		2130969409,
	};

	/**
	 * Holds 45 ids, at positions 0 to 44. Its entries at positions 1 and 2 are the two ids of
	 * attrIdsF0, which has them at positions 0 and 1.
	 */
	public static final int[] attrIdsG1b = new int[]
	{
		16842801,
		2130968687,
		2130968688,
		2130968750,
		2130968761,
		2130968765,
		2130968787,
		2130968788,
		2130968793,
		2130968795,
		2130968796,
		2130968797,
		2130968801,
		2130968802,
		2130968806,
		2130968807,
		2130968808,
		2130968810,
		2130968811,
		2130968812,
		2130968899,
		2130968932,
		2130969079,
		2130969080,
		2130969148,
		2130969215,
		2130969236,
		2130969237,
		2130969239,
		2130969248,
		2130969330,
		2130969338,
		2130969339,
		2130969340,
		2130969341,
		2130969342,
		2130969343,
		2130969344,
		2130969345,
		2130969346,
		2130969347,
		2130969352,
		2130969357,
		2130969358,
		2130969363,
	};

	public static final int[] attrIdsH1b = new int[]
	{
		2130969409,
	};

	public static final int[] attrIdsJ1b = new int[]
	{
		2130969235,
		2130969238,
	};

	/**
	 * Five of its ids recur in attrIdsN1, shifted. For example, 16843156 is at position 2 here and
	 * at 4 in attrIdsN1.
	 */
	public static final int[] attrIdsM1b = new int[]
	{
		16842766,
		16842960,
		16843156,
		16843230,
		16843231,
		16843232,
	};

	/**
	 * Holds 23 ids, at positions 0 to 22. Its first id, 16842754, is also the first of attrIdsW2.
	 */
	public static final int[] attrIdsN1 = new int[]
	{
		16842754,
		16842766,
		16842960,
		16843014,
		16843156,
		16843230,
		16843231,
		16843233,
		16843234,
		16843235,
		16843236,
		16843237,
		16843375,
		2130968594,
		2130968612,
		2130968614,
		2130968635,
		2130968823,
		2130968991,
		2130968992,
		2130969156,
		2130969240,
		2130969399,
	};

	public static final int[] attrIdsO1 = new int[]
	{
		16842926,
		16843052,
		16843053,
		16843054,
		16843055,
		16843056,
		16843057,
		2130969176,
		2130969268,
	};

	/**
	 * Holds 13 ids, at positions 0 to 12. It shares several ids with attrIdsLowU, such as
	 * 2130968900, which is at position 3 here and 0 there.
	 */
	public static final int[] attrIdsP1 = new int[]
	{
		16842964,
		16842973,
		16843039,
		2130968900,
		2130968969,
		2130969008,
		2130969009,
		2130969011,
		2130969012,
		2130969013,
		2130969016,
		2130969019,
		2130969102,
	};

	public static final int[] attrIdsQ1 = new int[]
	{
		16843126,
		16843465,
		2130969157,
	};

	public static final int[] attrIdsR1 = new int[]
	{
		2130969258,
	};

	public static final int[] attrIdsS1 = new int[]
	{
		2130969158,
		2130969161,
	};

	public static final int[] attrIdsT1 = new int[]
	{
		16842948,
		16842993,
		2130968926,
		2130968927,
		2130968928,
		2130968929,
		2130968930,
		2130969024,
		2130969211,
		2130969250,
		2130969257,
	};

	public static final int[] attrIdsU1 = new int[]
	{
		2130969001,
	};

	public static final int[] attrIdsV1 = new int[]
	{
		2130968679,
	};

	public static final int[] attrIdsX1 = new int[]
	{
		16842970,
		16843039,
		16843296,
		16843364,
		2130968774,
		2130968820,
		2130968869,
		2130968957,
		2130968993,
		2130969023,
		2130969200,
		2130969201,
		2130969217,
		2130969218,
		2130969269,
		2130969290,
		2130969412,
	};

	public static final int[] attrIdsY1 = new int[]
	{
		2130968851,
		2130968852,
		2130968853,
		2130968854,
		2130968855,
		2130968857,
		2130968858,
		2130968859,
		2130968860,
		2130968861,
	};

	/**
	 * Its first id, 2130969248, also sits inside attrIdsG1b, at a different position.
	 */
	public static final int[] attrIdsJ2 = new int[]
	{
		2130969248,
		2130969249,
	};

	public static final int[] attrIdsK2 = new int[]
	{
		16843039,
		2130968613,
		2130968636,
		2130968665,
		2130968900,
		2130969082,
	};

	public static final int[] attrIdsR2 = new int[]
	{
		16842930,
		16843126,
		16843131,
		16843362,
		2130969171,
	};

	public static final int[] attrIdsS2 = new int[]
	{
		16843036,
		16843156,
		16843157,
		16843158,
		16843532,
		16843533,
	};

	public static final int[] attrIdsT2 = new int[]
	{
		16843161,
	};

	public static final int[] attrIdsU2 = new int[]
	{
		16843044,
		16843045,
		16843074,
		2130969243,
		2130969255,
		2130969303,
		2130969304,
		2130969306,
		2130969368,
		2130969369,
		2130969370,
		2130969402,
		2130969403,
		2130969404,
	};

	public static final int[] attrIdsV2 = new int[]
	{
		2130969409,
	};

	public static final int[] attrIdsW2 = new int[]
	{
		16842754,
		16842994,
		16843087,
	};

	/**
	 * Holds 25 ids, at positions 0 to 24. Any index constant from 25 upward is out of its range.
	 */
	public static final int[] attrIdsX2 = new int[]
	{
		2130969307,
		2130969308,
		2130969309,
		2130969310,
		2130969311,
		2130969312,
		2130969313,
		2130969314,
		2130969315,
		2130969316,
		2130969317,
		2130969319,
		2130969320,
		2130969321,
		2130969322,
		2130969323,
		2130969324,
		2130969325,
		2130969326,
		2130969327,
		2130969328,
		2130969329,
		2130969331,
		2130969332,
		2130969333,
	};

	public static final int[] attrIdsY2 = new int[]
	{
		16842901,
		16842902,
		16842903,
		16842904,
		16842906,
		16842907,
		16843105,
		16843106,
		16843107,
		16843108,
		16843692,
		16844165,
		2130968934,
		2130968942,
		2130969337,
		2130969364,
	};

	/**
	 * Holds 35 ids, at positions 0 to 34. Its last two ids, at 33 and 34, are the two ids of
	 * attrIdsJ1b.
	 */
	public static final int[] attrIdsM2 = new int[]
	{
		16842906,
		16843088,
		2130968689,
		2130968690,
		2130968691,
		2130968692,
		2130968693,
		2130968694,
		2130968695,
		2130968696,
		2130968697,
		2130968862,
		2130968863,
		2130968864,
		2130968865,
		2130968866,
		2130968867,
		2130968907,
		2130968908,
		2130968909,
		2130968971,
		2130968972,
		2130968973,
		2130968974,
		2130968978,
		2130968979,
		2130968980,
		2130968981,
		2130969165,
		2130969166,
		2130969167,
		2130969168,
		2130969169,
		2130969235,
		2130969238,
	};

	public static final int[] attrIdsN2 = new int[]
	{
		16842804,
		2130968904,
		2130968905,
	};

	/**
	 * Holds 29 ids. The run from 2130968825 to 2130968830 sits at positions 5 to 10 here and at 3
	 * to 8 in attrIdsLowA. An index for that run differs by two between the arrays.
	 */
	public static final int[] attrIdsR2b = new int[]
	{
		16842927,
		16843072,
		2130968704,
		2130968782,
		2130968783,
		2130968825,
		2130968826,
		2130968827,
		2130968828,
		2130968829,
		2130968830,
		2130969066,
		2130969067,
		2130969083,
		2130969145,
		2130969146,
		2130969171,
		2130969286,
		2130969287,
		2130969288,
		2130969377,
		2130969384,
		2130969385,
		2130969386,
		2130969387,
		2130969388,
		2130969389,
		2130969391,
		2130969392,
	};

	public static final int[] attrIdsS2b = new int[]
	{
		16842752,
		16842970,
		2130969159,
		2130969160,
		2130969366,
	};

	/**
	 * Its second and third ids also appear together in attrIdsM1, at positions 4 and 5 there.
	 */
	public static final int[] attrIdsT2b = new int[]
	{
		16842964,
		2130968668,
		2130968669,
	};

	/**
	 * Holds three ids. Its first, 16842960, is also the first id of attrIdsLowH.
	 */
	public static final int[] attrIdsU2b = new int[]
	{
		16842960,
		16842994,
		16842995,
	};

	/**
	 * The constructor is private and empty, so code outside the class cannot create an instance.
	 * Members are used through the class name.
	 */
	private AttrIds()
	{
	}
}
