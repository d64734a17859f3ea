package VelnoRo;

/**
 * Filled in by InitSMGPAPI; on failure only the message string changes.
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
