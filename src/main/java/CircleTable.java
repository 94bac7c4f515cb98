/**
 * Integer sine and cosine lookup in thousandths at 5-degree steps; create builds the table, and
 * sin and cos map any int angle to a row through normalizeAngle.
 */
public final class CircleTable
{
	// cos and sin values scaled by 1000, one entry per 5 degrees
	private int[][] table;
	
	private CircleTable(int[][] table)
	{
		this.table = table;
	}
	
	
	/**
	 * Row i holds {cos, sin} of 5*i degrees, so the 72 rows cover 0 to 355 degrees.
	 */
	public static final CircleTable create()
	{
		final int[][] _table =
		{
				{1000,	0},
				{996,	87},
				{985,	174},
				{966,	259},
				{940,	342},
				{906,	423},
				{866,	500},
				{819,	574},
				{766,	643},
				{707,	707},
				{643,	766},
				{574,	819},
				{500,	866},
				{423,	906},
				{342,	940},
				{259,	966},
				{174,	985},
				{87,	996},
				{0,		1000},
				{-87,	996},
				{-174,	985},
				{-259,	966},
				{-342,	940},
				{-423,	906},
				{-500,	866},
				{-574,	819},
				{-643,	766},
				{-707,	707},
				{-766,	643},
				{-819,	574},
				{-866,	500},
				{-906,	423},
				{-940,	342},
				{-966,	259},
				{-985,	174},
				{-996,	87},
				{-1000,	0},
				{-996,	-87},
				{-985,	-174},
				{-966,	-259},
				{-940,	-342},
				{-906,	-423},
				{-866,	-500},
				{-819,	-574},
				{-766,	-643},
				{-707,	-707},
				{-643,	-766},
				{-574,	-819},
				{-500,	-866},
				{-423,	-906},
				{-342,	-940},
				{-259,	-966},
				{-174,	-985},
				{-87,	-996},
				{0,		-1000},
				{87,	-996},
				{174,	-985},
				{259,	-966},
				{342,	-940},
				{423,	-906},
				{500,	-866},
				{574,	-819},
				{643,	-766},
				{707,	-707},
				{766,	-643},
				{819,	-574},
				{866,	-500},
				{906,	-423},
				{940,	-342},
				{966,	-259},
				{985,	-174},
				{996,	-87}
		};
		return new CircleTable(_table);
	}

	
	// wraps the angle into 0..359 degrees and returns the table index
	private static int normalizeAngle(int angle)
	{
		// Wraps by repeated subtraction, so a call loops about |angle|/360 times; -370 becomes
		// 350.
		while(angle >= 360)
			angle -= 360;
		while(angle < 0)
			angle += 360;
		// Division truncates to the lower row: 7 degrees reads row 1 (5 degrees), and 350 reads
		// row 70, whose sine is -174.
		return angle / 5;
	}
	
	public final int sin(int angle)
	{
		// Column 1 holds sine and column 0 cosine.
		return table[normalizeAngle(angle)][1];
	}
	
	public final int cos(int angle)
	{
		return table[normalizeAngle(angle)][0];
	}
}
