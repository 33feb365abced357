/*
 * Arrays of int attribute resource IDs in a fixed order, followed by index constants for positions
 * inside those arrays. All fields are static but not final, so they can be reassigned at run time.
 */
package app.resources;

public final class StyleableRes {

	public static int[] attrGroupA = { 
		0x010101a5, 
		0x0101031f, 
		0x01010647, 
		0x7f03002d, 
		0x7f0300bd,
	};
	public static int[] attrGroupB = { 
		0x7f0300bc, 
		0x7f03012f,
	};
	public static int[] attrGroupC = { 
		0x010100b3, 
		0x7f0300c1, 
		0x7f0300c2, 
		0x7f0300c3, 
		0x7f0300c4, 
		0x7f0300c5,
		0x7f0300c6,
	};
	public static int[] attrGroupD = { 
		0x7f03009e, 
		0x7f03009f, 
		0x7f0300a0, 
		0x7f0300a1, 
		0x7f0300a2, 
		0x7f0300a3,
		0x7f0300a4,
	};
	public static int[] attrGroupE = { 
		0x01010532, 
		0x01010533, 
		0x0101053f, 
		0x0101056f, 
		0x01010570, 
		0x7f03009c,
		0x7f0300a5,
		0x7f0300a6,
		0x7f0300a7,
		0x7f03016c,
	};
	public static int[] attrGroupF = { 
		0x0101019d, 
		0x0101019e, 
		0x010101a1, 
		0x010101a2, 
		0x010101a3, 
		0x010101a4,
		0x01010201,
		0x0101020b,
		0x01010510,
		0x01010511,
		0x01010512,
		0x01010513,
	};
	public static int[] attrGroupG = { 
		0x010101a5, 
		0x01010514,
	};
	public static int[] attrGroupH = { 
		0x010100c4, 
		0x010100f1, 
		0x7f030093, 
		0x7f030094, 
		0x7f030095, 
		0x7f030096,
		0x7f030097,
		0x7f0300c0,
		0x7f03010b,
		0x7f030120,
		0x7f03012d,
	};

	/**
	 * Indices run from 0 to 10 and are valid only below an array's length, so the two-entry
	 * attrGroupB accepts only indexI and indexJ, while the twelve-entry attrGroupF accepts them
	 * all.
	 */
	public static int indexI = 0;
	public static int indexJ = 1;
	public static int indexK = 2;
	public static int indexL = 3;
	public static int indexM = 4;
	public static int indexN = 5;
	public static int indexO = 6;
	public static int indexP = 7;
	public static int indexQ = 8;
	public static int indexR = 9;
	public static int indexS = 10;
}
