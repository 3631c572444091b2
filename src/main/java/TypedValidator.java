// #############################################################################
// УНИВЕРСАЛЬНЫЙ ВАЛИДАТОР
// ##########################################################################
final class TypedValidator extends TextTransform
{
	/**
	 * Selects the rule applied in transform: 0 digits, 1 phone, 2 mail address, 3 user name, 4
	 * password, 5 any text; the -1 start value is always replaced by the constructor.
	 */
	private int type = -1;
	private boolean required = false;

	public TypedValidator( int type, boolean required )
	{
		// Only negative codes are rejected here; codes above 5 are accepted and fail later in
		// transform's default branch.
		if( type < 0 )
		{
			throw new IllegalArgumentException( "type " + String.valueOf( type ));
		}
		this.type = type;
		this.required = required;
	}
	/**
	 * Returns null when the input passes and otherwise a message from ResourceBundle, so callers
	 * test for null rather than for a boolean.
	 */
	public final String transform( String source )
	{
		// Null and empty input are decided here for every type, so no per-type rule below ever
		// sees an empty string.
		if( source == null || source.length() == 0 )
		{
			if( required )
			{
				return ResourceBundle.getOrDefault( ResourceBundle.KEY_29, "" );
			}
			else
			{
				return null;
			}
		}
		switch( type )
		{

		// ######################################
		//      1. ЧИСЛО
		// ######################################
		case 0:
		{
			// Any single non-digit character rejects the whole input, e.g. "12a4" fails at index
			// 2.
			for( int i = 0; i < source.length(); i ++ )
			{
				if( !AppUtilities.isDigit( source.charAt( i )))
				{
					return ResourceBundle.getOrDefault( ResourceBundle.KEY_30, "" );
				}
			}
			return null;
		}

		// ####################################
		//      2. ТЕЛЕФОННЫЙ НОМЕР
		// ####################################
		case 1:
		{
			for( int i = 0; i < source.length(); i ++ )
			{
				// A '+' is allowed only at index 0: "+7123" passes, while "7+12" fails at index 1.
				if( !AppUtilities.isDigit( source.charAt( i )) && (i > 0 || source.charAt( i ) != '+')) return ResourceBundle.getOrDefault( ResourceBundle.KEY_31, "" );
			}
			return null;
		}

		// #############################################
		//      3. ПОЧТОВЫЙ АДРЕС
		// #############################################
		case 2:
		{
			// Only the presence of both '@' and '.' anywhere is checked, in any order, so "a.b@c"
			// passes.
			if( source.indexOf( "@" ) >= 0 && source.indexOf( "." ) >= 0 )
			{
				return null;
			}
			return ResourceBundle.getOrDefault( ResourceBundle.KEY_32, "" );
		}

		// ##################################
		//      4. ИМЯ ПОЛЬЗОВАТЕЛЯ
		// ##################################
		case 3:
		{
			final String name = source;
			// Length bounds are inclusive: 4 to 24 characters pass, so "abc" fails and "abcd"
			// passes.
			if( name.length() < 4 )
			{
				return AppUtilities.replaceAll( ResourceBundle.getOrDefault( ResourceBundle.KEY_33, "" ), "", "" );
			}
			if( name.length() > 24 )
			{
				return AppUtilities.replaceAll( ResourceBundle.getOrDefault( ResourceBundle.KEY_34, "" ), "", "" );
			}
			// Leading or trailing dots are rejected before the character scan, so ".abc" gets the
			// KEY_35 message rather than KEY_36.
			if( name.startsWith( "." ) || name.endsWith( "." ))
			{
				return ResourceBundle.getOrDefault( ResourceBundle.KEY_35, "" );
			}
			for( int i = 0; i < name.length(); i ++ )
			{
				final char curChar = name.charAt( i );
				if( AppUtilities.isDigit( curChar )
						|| AppUtilities.isUpperCase( curChar )
						|| AppUtilities.isLowerCase( curChar )
						|| curChar == '.'
						|| curChar == '_' )
				{
					continue;
				}
				 else
				{
					return ResourceBundle.getOrDefault( ResourceBundle.KEY_36, "" );
				}
			}
			return null;
		}

		// ###################################
		//      5. ПАРОЛЬ
		// ###################################
		case 4:
		{
			final String password = source;
			if( password.length() < 4 )
			{
				return AppUtilities.replaceAll( ResourceBundle.getOrDefault( ResourceBundle.KEY_33, "" ), "", "" );
			}
			// Passwords reuse the user-name length messages but allow up to 50 characters, and
			// additionally '@' and '#'.
			if( password.length() > 50 )
			{
				return AppUtilities.replaceAll( ResourceBundle.getOrDefault( ResourceBundle.KEY_34, "" ), "", "" );
			}
			for( int i = 0; i < password.length(); i ++ )
			{
				final char curChar = password.charAt( i );
				if( AppUtilities.isDigit( curChar )
						|| AppUtilities.isUpperCase( curChar )
						|| AppUtilities.isLowerCase( curChar )
						|| curChar == '.'
						|| curChar == '_'
						|| curChar == '@'
						|| curChar == '#' )
				{
					continue;
				}
				 else
				{
					return ResourceBundle.getOrDefault( ResourceBundle.KEY_36, "" );
				}
			}
			return null;
		}

		// #######################################
		//      6. ПРОИЗВОЛЬНЫЙ ТЕКСТ
		// #######################################
		case 5:
		{
			// Any non-empty text passes.
			return null;
		}
		default:
		{
			// Reached for codes above 5, which the constructor lets through.
			throw new IllegalStateException( "type " + String.valueOf( type ));
		}
		}
	}
}
