/*
 * Receives data from one connected socket: text lines ended by a terminator, integers, files of a
 * stated size, fixed-length byte blocks, and packages made of a 160-byte text header with an
 * optional body. ПолучитьМассивБайт is the base block reader. The package readers call it first
 * for the header and then for the body, while ПолучитьФайл and ПолучитьЦелоеЧисло build on
 * ПолучитьСтроку. All readers share the socket, so calls must follow the sender's order of fields,
 * and the timeout set in ПолучитьМассивБайт stays on the socket for later reads. Errors are
 * swallowed and reported as an empty string, zero, false or null.
 */
package org.velravo.presaller.old;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.velravo.presaller.helpers.SyncHelper;

public class SocketReader
{
	/**
	 * Supplied by the caller and never closed by this class.
	 */
	Socket socket = null;
	
	/**
	 * Read timeout in milliseconds, applied in ПолучитьМассивБайт; 30000 is 30 seconds.
	 */
	public int Таймаут = 30000;
	
	public SocketReader(Socket socket)
	{
		this.socket = socket;
	}
	
	/**
	 * Reads a single byte per call, so nothing after the terminator is taken from the stream and
	 * it stays available to the next reader. Each byte becomes one char. Once
	 * PacketClient.КонецСтроки appears in the gathered text, it is removed and the text is
	 * returned. An I/O error returns whatever was gathered so far.
	 */
	public String ПолучитьСтроку()
	{
		String result = "";
	    byte buffer [] = new byte[1];
	    int i = 0;
	    boolean receive = true;
	    
	    try
	    {
		    InputStream is = socket.getInputStream();
		    while (receive) 
		    {
		      i = is.read(buffer, 0, buffer.length);
		      //End of stream before the line terminator: no line.
		      if(i < 0)
		    	  return "";
		      
		      for (int j=0;j < i;j++) 
		      {
		        char in = (char)buffer[j];
		        result = result + String.valueOf(in);
		      }
		      
		      if((result.indexOf(PacketClient.КонецСтроки)>=0)) 
		      { 
		        result = result.replaceAll(PacketClient.КонецСтроки,"");
		        receive = false;
		      }			      
		    } 
	    }
	    catch (Exception e) 
	    { 	   	
	    }
	    
	    return result;
	}
	
	/**
	 * A line that is empty or not a decimal integer yields 0, for example after end of stream. So
	 * a 0 result cannot be told apart from a failure.
	 */
	public Integer ПолучитьЦелоеЧисло()
	{
		String receivedData = ПолучитьСтроку();
		Integer result=0;
		try
		{
			result=Integer.parseInt(receivedData);
		}
		catch(Exception e){}
		return result;
	}
	
	
	/**
	 * Expects a size line, then that many raw bytes. An unparsable size returns false before
	 * destination is opened. The file is overwritten, and the result is true only when at least
	 * filesize bytes were written. An early end of stream leaves a partial file and returns false.
	 */
	public boolean ПолучитьФайл(String destination)
	{
		String sFilesize = ПолучитьСтроку();
		long filesize=0;
		try
		{
			filesize=Long.parseLong(sFilesize);
		}
		catch(Exception e){ return false; }
		boolean result = false;
	    int current = 0;
	   
	     BufferedOutputStream bos = null;
	     
	     byte [] mybytearray  = new byte [1024];
	     
	     try 
	     {
		      bos = new BufferedOutputStream(new FileOutputStream(destination,false));
		      BufferedInputStream bis = new BufferedInputStream(socket.getInputStream()); 
		      int read = 0;
		      while (current < filesize) 
		      {
		    	  if((read=bis.read(mybytearray)) == -1) 
		    	  {
		    	          break;
		      		  }
		    	  bos.write(mybytearray, 0, read);
		    	  current+=read;		      
		      }
		      bos.flush();
	    	  bos.close();
		      result = current >= filesize;		      
	     } 
	     catch (Exception e) 
	     {
	    	 try
	    	 {
	    		 if(bos!=null)
	    			 bos.close();
	    	 }
	    	 catch(IOException e2){}
	     }
	     return result;
	}
	
	/**
	 * Fills outBuffer completely or returns false. Each read asks only for the bytes still
	 * missing, into a scratch array that is then copied in at buffOffset. For example, 160 bytes
	 * arriving as 100 and then 60 lead to a second read of at most 60 bytes, copied to positions
	 * 100 to 159. Progress is shown only when both handler and bar are non-null, and bar changes
	 * are posted so they run on the handler's thread.
	 */
	public boolean ПолучитьМассивБайт(byte[] outBuffer, final Handler handler, final ProgressBar bar)
	{
		final int size = outBuffer.length;
		int i = 0;
		byte[] buffer = new byte[size];
		int buffOffset = 0;
		boolean doProgress=false;
		boolean receive = true;
		boolean result = false;
		
		if((handler!=null)&&(bar!=null))
		{
			handler.post(new Runnable()
			{
			    @Override
			    public void run()
			    {
			    	bar.setMax(size);
			    	bar.setProgress(0);
			    	bar.setVisibility(View.VISIBLE);
			    }
			});
			doProgress=true;
		}
		
		//A read timeout ends up in the catch below.
		try
		{
			socket.setSoTimeout(Таймаут);
		    InputStream is = socket.getInputStream();
		    while (receive) 
		    {
		    	if(socket.isClosed())
		    		break; 
		    		
		    	
		    	i = is.read(buffer, 0, size - buffOffset);
		    	//End of stream before the buffer was filled.
		    	if(i < 0)
		    		break;
		      
		    	for(int j=0;j<i;j++)
		    	{
		    		outBuffer[j+buffOffset]=buffer[j];
		
		    	}
		    	buffOffset = buffOffset + i;
		      
		    	if(doProgress)
			      	SetProgress(buffOffset, handler, bar);
			      
			     if((buffOffset>=outBuffer.length)) 
			     { 
			    	receive = false;
			    	result = true;
			     }			      
		    } 
	    }
	    catch (Exception e) 
	    { 	   	
	    }
	    
	    return result;		
	}
	
	/**
	 * counter is captured per call, so each posted runnable shows the byte count at the time it
	 * was posted.
	 */
	private void SetProgress(final int counter, final Handler handler, final ProgressBar bar)
	{
		
				handler.post(new Runnable()
				{
				    @Override
				    public void run()
				    {
				    	bar.setProgress(counter);
				    }
				});
		
	}
	
	
	/**
	 * Header fields are 32, 47, 1, 48 and 32 bytes, in that order. Zero bytes are dropped anywhere
	 * in a field rather than ending it, and the rest is trimmed. For example, a size field "2048"
	 * followed by 28 zero bytes parses to 2048. A zero or unparsable size reads no body. A body
	 * flagged "1" is decompressed only after it is fully read, so progress counts compressed
	 * bytes.
	 */
	public Package ПолучитьПакет(Boolean paused, final Handler handler, final ProgressBar bar)
	{
		Package p = new Package();
		//160-byte header: ID, session id, compression flag, package id, data size.
		//A header or data part cut short gives null.
		byte[] buffer = new byte[160];
		int i = 0;
		int offset = 0;
		String data = "";
		if(ПолучитьМассивБайт(buffer, null, null))
		{
			data="";
			offset=0;
		     
		    for(i = 0; i < 32; i++)
		    {
		       if(buffer[offset]!=0)
		    	   data=data + String.valueOf((char)buffer[offset]);
		    	  offset++;
		    }
		    p.ID=data.trim();
		    
		    data="";
		    for(i = 0; i < 47; i++)
		    {
		       if(buffer[offset]!=0)
		    	   data=data + String.valueOf((char)buffer[offset]);
		    	  offset++;
		    }
		    p.sessionId=data.trim();
		    
		    data="";
		    for(i = 0; i < 1; i++)
		    {
		       if(buffer[offset]!=0)
		    	   data=data + String.valueOf((char)buffer[offset]);
		    	  offset++;
		    }
		    p.compressed=data.trim();
		    
		    data="";
		    for(i = 0; i < 48; i++)
		    {
		       if(buffer[offset]!=0)
		    	   data=data + String.valueOf((char)buffer[offset]);
		    	  offset++;
		    }
		    p.packageId=data.trim();
		    
		    data="";
		    for(i = 0; i < 32; i++)
		    {
		       if(buffer[offset]!=0)
		    	   data=data + String.valueOf((char)buffer[offset]);
		    	  offset++;
		    }
		    int dataSize=0;
		    
			try
		    {
		    	dataSize=Integer.parseInt(data);
		    }
		    catch(Exception e){}
			
			if(dataSize>0)
			{
				p.data = new byte [dataSize];			
				if(!ПолучитьМассивБайт(p.data, handler, bar))
					return null;
				if(p.compressed.equals("1"))
				{
					p.data=SyncHelper.Compressor.decompress(p.data);
				}
			}
			
			
		}
		else
			return null;
		
		
		//A PAUSE package is skipped and the next one is read.
		if(p.ID.equals("PAUSE"))
		{
			// Each consecutive PAUSE adds one level of recursion, and a failed read after a PAUSE
			// returns null.
			p=ПолучитьПакет(paused, handler, bar);
		}
		return p;		
	}
	
	

	/**
	 * Reads a whole package into memory through ПолучитьПакет, then writes its already
	 * decompressed body to destination in 1024-byte chunks. On success, fileDownloaded is set and
	 * data is cleared so the body is not held twice. If writing throws, data stays set and
	 * fileDownloaded is left unchanged. A null from ПолучитьПакет is returned as is.
	 */
	public Package ПолучитьПакетСохранивДанные(String destination, final Handler handler, final ProgressBar bar)
	{
		Package result = ПолучитьПакет(false,handler,bar);
		if(result!=null && result.data!=null)
		{
		    byte [] mybytearray  = new byte [1024];
		    
		    InputStream is = new ByteArrayInputStream(result.data);
		     
		    BufferedOutputStream bos = null;
		    try 
		    {
		    		File f = new File(destination);
		    		if(f.exists())
		    			f.delete();
				    bos = new BufferedOutputStream(new FileOutputStream(destination,false));
					
					int read = 0;
					while ((read=is.read(mybytearray))>0) 
					{
						bos.write(mybytearray, 0, read);
					}
					try
					{
						bos.flush();
						bos.close();
					}
					catch(Exception e){}
					result.fileDownloaded=true;
					result.data=null; 
		    } 
		    catch (Exception e) 
		    {}
		    finally 
		    {
		    	if(bos!=null)
		    	{
			    	try
			    	{
			            bos.flush(); 
			    	}
			    	catch(IOException e){}
			    	try
			    	{
			            bos.close(); 
			    	}
			    	catch(IOException e){}
		    	}
		    }
		}
	    return result;		
	}
	
	
	/**
	 * Streams the body straight from the socket to destination, so it is never held whole in
	 * memory and is never decompressed, whatever the compression flag. An ERROR package's body is
	 * read into data instead, and fileDownloaded is set to false. A zero or unparsable size leaves
	 * the file untouched.
	 */
	public Package _ПолучитьПакетСохранивДанные(String destination)
	{
		Package p = new Package();
		//160-byte header: ID, session id, compression flag, package id, data size.
		byte[] buffer = new byte[160];
		int i = 0;
		int offset = 0;
		String data = "";
		BufferedOutputStream bos = null;
		if(ПолучитьМассивБайт(buffer, null, null))
		{
			data="";
			offset=0;
		     
		    for(i = 0; i < 32; i++)
		    {
		       if(buffer[offset]!=0)
		    	   data=data + String.valueOf((char)buffer[offset]);
		    	  offset++;
		    }
		    p.ID=data.trim();
		    
		    data="";
		    for(i = 0; i < 47; i++)
		    {
		       if(buffer[offset]!=0)
		    	   data=data + String.valueOf((char)buffer[offset]);
		    	  offset++;
		    }
		    p.sessionId=data.trim();
		    
		    
		    data="";
		    for(i = 0; i < 1; i++)
		    {
		       if(buffer[offset]!=0)
		    	   data=data + String.valueOf((char)buffer[offset]);
		    	  offset++;
		    }
		    p.compressed=data.trim();
		    
		    data="";
		    for(i = 0; i < 48; i++)
		    {
		       if(buffer[offset]!=0)
		    	   data=data + String.valueOf((char)buffer[offset]);
		    	  offset++;
		    }
		    p.packageId=data.trim();
		    
		    data="";
		    for(i = 0; i < 32; i++)
		    {
		       if(buffer[offset]!=0)
		    	   data=data + String.valueOf((char)buffer[offset]);
		    	  offset++;
		    }
		    int dataSize=0;
		    
			try
		    {
		    	dataSize=Integer.parseInt(data);
		    }
		    catch(Exception e){}
		    
			if(p.ID.equals("ERROR"))
			{
				p.data = new byte [dataSize];			
				ПолучитьМассивБайт(p.data, null, null);
				p.fileDownloaded=false;	
			}
			else
			{
				byte [] mybytearray  = new byte [1024];
				if(dataSize>0)
				{
				    try 
				    {
				     	File f = new File(destination);
				    	if(f.exists())
				    		f.delete();
					    bos = new BufferedOutputStream(new FileOutputStream(destination,false));
					    BufferedInputStream bis = new BufferedInputStream(socket.getInputStream()); 
						
						
						long left=dataSize - 0;
						i = 0;
						int read = 0;
						
						// Each read is capped at the bytes still owed, so the last read takes only
						// the remainder. With full reads, 2500 bytes arrive as 1024, 1024 and then
						// a 452-byte array. After the final read, left is recomputed as 0, a
						// zero-length read follows, and the loop ends.
						while (left>0) 
						{
							left=dataSize - i;
							if(left<1024)
								mybytearray= new byte [(int)left];
							if((read=bis.read(mybytearray))!=-1) 
							{			    	          
								bos.write(mybytearray, 0, read);
								i+=read;
							}	
							else	    	          
								break;
						}
						
						try
						{
				            bos.flush(); 
				            bos.close(); 
						}catch(Exception e){}
						
						File myFile = new File(destination);
						// Success is judged by the length on disk matching the declared size, so
						// stopping early at end of stream leaves fileDownloaded unset.
						if(myFile.length()==dataSize)
							p.fileDownloaded=true;						
				    } 
				    catch (Exception e) {}
				    finally 
				    {
				    	if(bos!=null)
				    	{
					    	try
					    	{
					            bos.flush(); 
					    	}
					    	catch(IOException e){}
					    	try
					    	{
					            bos.close(); 
					    	}
					    	catch(IOException e){}
				    	}
				    }
				}				
			}
		}
		//A PAUSE package is skipped and the next one is read.
		if(p.ID.equals("PAUSE"))
		{
			// A PAUSE hands over to ПолучитьПакетСохранивДанные. The next package is then read
			// into memory, and its body, decompressed if flagged, is written from there.
			p=ПолучитьПакетСохранивДанные(destination, null, null);
		}
		return p;		
	}
}
