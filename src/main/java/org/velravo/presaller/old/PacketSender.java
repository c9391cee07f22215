package org.velravo.presaller.old;

import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes one Package to the socket; SocketReader.ПолучитьПакет reads it on the other side.
 */
public class PacketSender
{
	Socket socket = null;

	public PacketSender(Socket socket)
	{
		this.socket = socket;
	}

	/**
	 * Any exception is caught and gives false.
	 */
	public boolean ПередатьПакет(Package p)
	{
		try
		{
			OutputStream out = socket.getOutputStream();
			out.write(p.GetBytes());
			out.flush();
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
}
