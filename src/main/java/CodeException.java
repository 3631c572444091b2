/**
 *
 * Custom exception for codes 
 */
public final class CodeException extends Exception
{
	public CodeException(int c)
	{
		super(""+c);
		code = c;
		// Zero is rejected outright, so every instance carries a nonzero code.
		if (code == 0) throw new IllegalArgumentException("YCE-OK");
		message = Account.errorText(code);
		// Falls back to the decimal code when no text is found.
		if (message == null || message.length() <= 0)
			message = ""+code;
	}
	public final String getMessage()
	{
		return message;
	}
	public final String toString()
	{
		return getMessage();
	}
	private String message = null;
	int code = 0;
}
