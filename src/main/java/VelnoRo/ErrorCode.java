package VelnoRo;

/**
 * Filled in by InitSMGPAPI and the UserInterface calls; a failure of InitSMGPAPI changes only
 * the message string.
 */
public class ErrorCode {

	public ErrorCode() {

	}

	public void SetErrorCodeValue(int i) {
		ErrorCodeValue = i;
	}

	public int GetErrorCodeValue() {
		return ErrorCodeValue;
	}

	public void SetErrorCodeString(String s) {
		ErrorCodeString = s;
	}

	public String GetErrorCodeString() {
		return ErrorCodeString;
	}

	private int ErrorCodeValue = 0;

	private String ErrorCodeString = "";
}
