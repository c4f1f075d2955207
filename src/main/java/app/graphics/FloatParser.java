/*
 * Reads numbers one after another from a string, keeping a cursor in position and the character
 * under it in current. parseFloat skips leading whitespace and parses an optional sign, integer
 * digits, a fraction and an exponent. It then skips trailing tabs, line feeds, spaces and commas,
 * so the next call starts at the next number. The constructor needs a start position inside the
 * string, because it reads that character at once.
 */
package app.graphics;

/**
 * A minimal float parser that reads numbers from a string,
 * starting at a given position.
 */
public class FloatParser {
	
	
	/**
	 * Powers of ten from 10^0 through 10^127, filled once when the class loads.
	 */
	private static final double[] POWERS_OF_10 =  new double[128];
	static {
        for( int i = 0; i < POWERS_OF_10.length; i++ ) {
            POWERS_OF_10[i] = Math.pow( 10, i );
        }
        
    }

	public int position = 0;
	private int length;
	private String text;
	private char current;

	public FloatParser(String text2, int position2) {
		this.text = text2;
		this.position = position2;
		this.length = text.length();
		// charAt throws when position is not below the length, so an empty string or a start at
		// the end fails here.
		this.current = this.text.charAt(this.position);
	}
	
	/**
	 * Moves at most to length. At the end it returns char 0, which matches no digit, sign or
	 * separator and so stops every loop.
	 */
	private char nextChar() {
		if (position < length) position++;
		return position == length ? 0 : text.charAt(position);
	}

	public void advance(){
		current = nextChar();		
	}

	public float parseFloat() {
		skipWhitespace();
		float result = parseNumber();
		skipSeparators();
		return result;
	}

	/**
	 * Example "-12.5e2": the sign gives -1, the integer part 12, the fraction 0.5 and the exponent
	 * 10^2, so the result is -1250. Input with no sign or digits returns 0 and leaves position
	 * unchanged.
	 */
	public float parseNumber() {
		int sign = 1;

		if ( current == '-' ) {
			sign = -1;
			current = nextChar();
		} else if ( current == '+' ) {
			current = nextChar();
		}

		// integer part.
		int intValue = 0;
		while ( '0' <= current && current <= '9' )
		{
			// The integer part builds up in an int, so a run of digits larger than an int can hold
			// wraps around.
			intValue = 10 * intValue + current - '0';
			current = nextChar();
		}

		// decimal part.
		float value2 = 0;
		if ( current == '.' )
		{
			current = nextChar();
			float fraction = 0.1f;
			while ( '0' <= current && current <= '9' )
			{
				// Each fraction digit adds its tenths value in float arithmetic, so long fractions
				// collect float rounding.
				value2 += fraction * ( current - '0' );
				fraction /= 10;
				current = nextChar();
			}
		}

		// exponential part.
		float exp2 = 1;
		if ( current == 'e' || current == 'E' )
		{
			int expSign = 1;

			current = nextChar();
			if ( current == '-' )
			{
				expSign = -1;
				current = nextChar();
			}
			else if ( current == '+' )
			{
				current = nextChar();
			}

			int exponent = 0;
			while ( '0' <= current && current <= '9' )
			{
				exponent = 10 * exponent + current - '0';
				current = nextChar();
			}

			exp2 = ( float ) Math.pow( 10d, expSign * exponent );			
		}
		
		return sign * ( intValue+value2 ) * exp2;
	}

	public void skipSeparators(){
		while (position < length) {
			char ch = text.charAt(position);
			// Stops at the first character that is not one of these; current stays in step because
			// advance reads the next character.
			if (ch == 0x09 || ch == 0x0A || ch == 0x09 || ch == 0x20 || ch == 0x2C) {
				advance();
			}
			else {
				break;
			}
		}
	}

	public void skipWhitespace(){
		while (position < length && Character.isWhitespace(text.charAt(position))){
			advance();
		}
	}

}
