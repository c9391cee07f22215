/*
 * Sends one request packet over a new TCP connection and reads the reply. ВыполнитьКоманду keeps
 * the reply in memory, while ВыполнитьКомандуСохранивПакет saves reply data to a file and reports
 * progress. Callers must set packageЗапроса first, because its timeout is used when connecting.
 * Results go into ответныйPackage, and exception messages go into Ошибка.
 */
package org.velravo.presaller.old;

import android.os.Handler;
import android.widget.ProgressBar;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class PacketClient {
    /**
     * These defaults are replaced by the constructor's arguments.
     */
    public String АдресСервера = "server.example";
    public int ПортСервера = 55000;
    public Package packageЗапроса;
    public Package ответныйPackage;
    /**
     * Holds the message of the last exception; a later successful call does not clear it.
     */
    public String Ошибка = "";
    public static String КонецСтроки = "\r\n";


    public PacketClient(String serverAddress, int serverPort) {
        this.АдресСервера = serverAddress;
        this.ПортСервера = serverPort;
    }

    /**
     * Returns true only when the packet was sent and SocketReader returned a non-null reply. Any
     * exception yields false.
     */
    public boolean ВыполнитьКоманду()
    {
        boolean success = false;
        Socket socket = null;
        try
        {
            socket = new Socket();
            InetAddress serverAddr = InetAddress.getByName(АдресСервера);
            SocketAddress socketAddress = new InetSocketAddress(serverAddr, ПортСервера);
            // A null packageЗапроса throws here and is caught, so its message ends up in Ошибка.
            socket.connect(socketAddress,this.packageЗапроса.timeout);
            SocketReader reader = new SocketReader(socket);
            PacketSender sender = new PacketSender(socket);

            if (sender.ПередатьПакет(packageЗапроса))
            {
                ответныйPackage = reader.ПолучитьПакет(true,null,null);
                // This is true only when the send finished and a whole answer was read.
                success = ответныйPackage != null;

            }
        } catch (Exception ex) {
            Ошибка = ex.getMessage();
        }
        finally {
            // The socket is closed on every path, and errors while closing are ignored.
            if (socket!=null)
            {
                try
                {
                    socket.close();
                } catch (Exception ex){}
            }
        }
        return success;
    }

    /**
     * Synchronized, so concurrent saves on one client run one at a time. The reader gets a longer
     * timeout before the file-saving read begins.
     */
    public synchronized boolean ВыполнитьКомандуСохранивПакет(String fileName, Handler progressHandler, ProgressBar progress)
    {
        boolean success = false;
        Socket socket = null;
        try
        {
            socket = new Socket();
            InetAddress serverAddr = InetAddress.getByName(АдресСервера);
            SocketAddress socketAddress = new InetSocketAddress(serverAddr, ПортСервера);
            socket.connect(socketAddress,this.packageЗапроса.timeout);
            SocketReader reader = new SocketReader(socket);
            reader.Таймаут = 120000;

            PacketSender sender = new PacketSender(socket);
            if (sender.ПередатьПакет(packageЗапроса))
            {
                ответныйPackage = reader.ПолучитьПакетСохранивДанные(fileName, progressHandler, progress);
                success = ответныйPackage != null;
            }
        } catch (Exception ex) {
            Ошибка = ex.getMessage();
        }
        finally {
            if (socket!=null)
            {
                try
                {
                    socket.close();
                } catch (Exception ex){}
            }
        }
        return success;
    }

    /**
     * Drops both packets so the client can be reused with a fresh request.
     */
    public void Почистить()
    {
        ответныйPackage = null;
        packageЗапроса = null;
    }

}
