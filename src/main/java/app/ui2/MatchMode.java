package app.ui2;

/**
 * How findView matches a view class.
 */
public enum MatchMode
{
		NOT_EXACT,  		/* Will return the first matching type, including sub-classes.	*/
		EXACT, 					/* Will return the first exact matching type. 								*/
		PREFER_EXACT 		/* 1st attempt - find exact match, 2nd - any matching type. 	*/
}
