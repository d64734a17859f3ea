package VelnoRo;

public class DataBuffer {

	public DataBuffer() {

	}

	public byte[] GetBuffer() {
		return buffer;
	}

	public byte[] GetRecvBuffer() {
		return recvbuffer;
	}

	public void SetBufferLen(int i) {
		bufferlen = i;
	}

	public int GetBufferLen() {
		return bufferlen;
	}

	/**
	 * Copies the first leng bytes into recvbuffer and shifts the rest of buffer forward, then
	 * clears every byte past the new length, so the unused tail is always zero. Example: bufferlen
	 * 10, leng 4 keeps bytes 0-5.
	 */
	public int ProcessBuffer(int leng) {

		for (int i = 0; i < leng; i++) {
			recvbuffer[i] = buffer[i];
		}
		bufferlen = bufferlen - leng;
		for (int i = 0; i < buffer.length - leng; i++) {
			buffer[i] = buffer[i + leng];
		}
		for (int i = bufferlen; i < buffer.length; i++) {
			buffer[i] = 0;
		}

		return 0;
	}

	private byte buffer[] = new byte[1000];

	private int bufferlen = 0;

	private byte recvbuffer[] = new byte[1000];

}
