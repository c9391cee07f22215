/*
 * Builds a fixed-layout byte packet: ID padded to 32 bytes, sessionId to 47, compressed to 1,
 * packageId to 48, the payload length as decimal text padded to 32, and then the raw data. The
 * header is therefore 160 bytes; for example, 5 data bytes produce a length field of "5" followed
 * by 31 zero bytes and a 165-byte result. ПолучитьДанныеВВидеСтроки decodes data back to text.
 */
package org.velravo.presaller.old;

public class Package {
	public String ID = "";
	public String sessionId = "";
	public String packageId = "";
	public boolean fileDownloaded = false;
	public int timeout = 60000;
	public String compressed = "";
	public byte[] data;

	public Package() {
		// Конструктор по умолчанию
	}

	/**
	 * Copies the string's bytes in the platform default charset and zero-fills the rest up to
	 * размер.
	 */
	byte[] ПолучитьСтрокуМассивом(String сч, int размер) {
		byte[] arrtr = сч.getBytes();
		byte[] result = new byte[размер];
		int i = 0;
		for (i = 0; i < arrtr.length; i++)
			result[i] = arrtr[i];
		for (; i < размер; i++)
			result[i] = 0x00;
		return result;
	}

	public byte[] GetBytes() {
		byte[] bID;
		byte[] bsessionId;
		byte[] bcompressed;
		byte[] bpackageId;
		byte[] bdataLen;

		bID = ПолучитьСтрокуМассивом(ID, 32);
		bsessionId = ПолучитьСтрокуМассивом(sessionId, 47);
		bcompressed = ПолучитьСтрокуМассивом(compressed, 1);
		bpackageId = ПолучитьСтрокуМассивом(packageId, 48);
		// A null data array is sent as length 0 with no payload bytes.
		int len = 0;
		if (this.data != null)
			len = this.data.length;
		bdataLen = ПолучитьСтрокуМассивом(String.valueOf(len), 32);

		byte[] result = new byte[bID.length + bsessionId.length + 1 + bpackageId.length + bdataLen.length + len];
		int io = 0;
		for (int i = 0; i < 32; i++)
			result[io++] = bID[i];
		for (int i = 0; i < 47; i++)
			result[io++] = bsessionId[i];
		for (int i = 0; i < 1; i++)
			result[io++] = bcompressed[i];
		for (int i = 0; i < 48; i++)
			result[io++] = bpackageId[i];
		for (int i = 0; i < 32; i++)
			result[io++] = bdataLen[i];
		for (int i = 0; i < len; i++)
			result[io++] = this.data[i];
		return result;
	}

	public String ПолучитьДанныеВВидеСтроки() {
		String Результат = "";
		try
		{
			// Any exception, including one from null data, leaves the empty string as the result.
			Результат = new String(data, "windows-1251");
		}
		catch(Exception Э)
		{
		}
		return Результат;
	}
}
