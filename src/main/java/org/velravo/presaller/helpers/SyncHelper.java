/*
 * Performs HTTPS requests to the app's API and returns result objects carrying a status code, raw
 * bytes, parsed JSON and an error message. getJsonFromServer drives _getJsonFromServer, which
 * calls postQuery to send an optional form-encoded body with a device_id and token cookie, then
 * parses the reply as JSON and takes its "code" field. downloadFile uses postQuery directly and
 * writes the bytes to a file. TOKEN is shared static state that a 401 code clears.
 */
package org.velravo.presaller.helpers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class SyncHelper {
    /**
     * Attempt counter reset on each getJsonFromServer call. It is static, so it depends on that
     * method being synchronized.
     */
    static int count_error;
    public static final String URI = "https://assistant.example/amsd_server/api/v1/";
    public static final String ENCODING = "UTF-8";
    public static final int CONNECT_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 60000;
    /**
     * Total attempts rather than extra retries: with 1, the loop in getJsonFromServer runs once.
     */
    public static final int CONNECT_RETRY_COUNT = 1;
    public static final String PARAM_TOKEN = "token";
    public static long time_plus = 0;

    /**
     * Null leaves the token out of the cookie; the empty string set after a 401 still sends
     * "token=;".
     */
    public static String TOKEN;

    public static myResult getJsonFromServer(String url) {
        return getJsonFromServer(url,null);
    }

    /**
     * Synchronized on the class, so one JSON request runs at a time across threads; downloadFile
     * does not take this lock.
     */
    public static synchronized myResult getJsonFromServer(String url, PostValues pv) {
        myResult mr = null;
        count_error = 0;
        while (count_error < CONNECT_RETRY_COUNT) {
            mr = _getJsonFromServer(url, pv);
            // A failed attempt, whether a transport error or unparsable JSON, counts against the
            // limit; a success leaves the loop.
            if (!mr.flag) {
                count_error++;
            } else
                {
                    // This 401 is the JSON "code" field, not the HTTP status, because
                    // _getJsonFromServer overwrites code with it.
                    if (mr.code==401){
                        TOKEN = "";
                    }
                break;
            }
        }
        return mr;
    }


    public static myResult _getJsonFromServer( String url, HashMap<String, String> pv) {

        myResult mr;
        try {

            if (pv == null) {
                mr= postQuery(url, null);
            } else {
                mr= postQuery(url, pv);
            }
            if (mr.flag) {
                // The reply is decoded as UTF-8. A missing "code" becomes 300, so {"ok":1} yields
                // code 300 and the HTTP status is discarded.
                String s= new String(mr.byteArray,ENCODING);
                mr.obj = new JSONObject(s);
                mr.code = mr.obj.optInt("code",300);
            }

        } catch (Exception e) {
            e.printStackTrace();
            mr=new myResult();
            mr.flag=false;
            mr.message= e.getLocalizedMessage();
        }
        return mr;
    }


    public static myResult postQuery(String url, HashMap<String, String> initMap) throws IOException
    {

       myResult mr = new myResult();
        byte[] data = null;
        if (initMap != null) {
            // form-urlencoded request body
            Set<Map.Entry<String, String>> set = initMap.entrySet();
            boolean isFirst = true;
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : set) {
                if (isFirst)
                    isFirst = false;
                else
                    sb.append("&");
                sb.append(entry.getKey()).append("=").append(
                        URLEncoder.encode(entry.getValue(), ENCODING));
            }
            data = sb.toString().getBytes();
        }

        URL url_q;
        HttpsURLConnection conn;

            url_q = new URL(url);
            // The cast requires an https URL. Errors up to this point propagate to the caller
            // instead of being returned in the result.
            conn =(HttpsURLConnection)url_q.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // setFollowRedirects sets a process-wide default for all HttpURLConnections; the
            // instance call applies to this connection only.
            HttpsURLConnection.setFollowRedirects(true);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
        try {

            conn.setRequestProperty("Cookie", getCookie());
            if (data != null) {
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Encoding", ENCODING);
                conn.setRequestProperty("Content-length",
                        String.valueOf(data.length));
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();

                out.write(data);
                out.flush();
                out.close();
            }

            // An error status makes getInputStream throw below, so the result keeps flag false,
            // with that status in code.
            mr.code= conn.getResponseCode();

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte data_[]=new byte[1024];
            BufferedInputStream bis =new BufferedInputStream(conn.getInputStream());
            int j;

            while((j=bis.read(data_))!=-1){
                os.write(data_,0,j);
            }
            os.flush();
            bis.close();
            mr.byteArray =os.toByteArray();
            os.close();

            // flag true means the body was read completely, whatever the status.
            mr.flag=true;

        } catch (MalformedURLException e) {
            mr.message = e.getLocalizedMessage();

            e.printStackTrace();
        } catch (IOException e){
            mr.message = e.getLocalizedMessage();
            e.printStackTrace();
        } catch (Exception e){
            mr.message = e.getLocalizedMessage();
            e.printStackTrace();
        } finally {
            // The connection is closed on every path; the catches above leave flag false with the
            // message set.
            conn.disconnect();
        }
        
        return mr;
       
    }

    /**
     * Produces, for example, "device_id=D;token=T;", where D comes from myApplication.device_id.
     */
    private static String getCookie() {
        StringBuilder cc = new StringBuilder();
        cc.append("device_id=");
        cc.append(myApplication.device_id).append(";");

        if (TOKEN != null) {
            cc.append(PARAM_TOKEN).append("=").append(TOKEN).append(";");
        }

        return cc.toString();
    }

    /**
     * code holds the HTTP status from postQuery until _getJsonFromServer replaces it with the JSON
     * code; obj is set only after parsing succeeds.
     */
    public static class myResult{

        public int code = 0;
        public JSONObject obj;
        public byte[] byteArray;
        public boolean flag = false;
        public String message ="";
    }

    /**
     * Fetches files/ plus the name with no body and writes the file only on HTTP 200. Any other
     * status leaves mr with flag false and an empty message.
     */
    public static myResult downloadFile(File saveFileToThisPath, String fileName) {
        myResult mr = new myResult();
        String url=URI+"files/"+fileName;
        myResult q = null;
        try {
            q = postQuery(url, null);
        } catch (IOException e) {
            e.printStackTrace();
            mr.message =e.getLocalizedMessage();
            mr.flag=false;
        }
        if (q!=null&&q.code==200) {
            savefile(q.byteArray,saveFileToThisPath,mr);
            // Drops the reference to the downloaded bytes once they are written.
            q.byteArray= null;
        }
        return mr;
    }


    /**
     * Overwrites the target file rather than appending; null bytes fail with "File is empty".
     */
    private static synchronized void savefile(byte[] savingFile, File saveFileToThisPath, myResult mr) {
        if (savingFile!=null){
            try {
                FileOutputStream fOut = new FileOutputStream(saveFileToThisPath,false);
                try {
                    fOut.write(savingFile);
                } finally {
                    fOut.close();
                }
                mr.flag=true;

            } catch (Exception e) {
                e.printStackTrace();
                mr.flag=false;
                mr.message=e.getLocalizedMessage();
            }
         } else {
            mr.flag=false;
            mr.message="File is empty";
        }
    }

    public static class Compressor {

        //"Строка" в байтах (сжатый вид)
        public static byte[] compress(byte[] string) {
            // Gzips the whole array in memory. Closing the stream writes the gzip trailer, so
            // toByteArray must come after close.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                GZIPOutputStream gos = new GZIPOutputStream(os);
                gos.write(string);
                gos.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return os.toByteArray();
        }
    //распакованная строка
        public static byte[] decompress(byte[] compressed) {
            // Reads in 64-byte chunks until read returns 0 or -1. IO errors, such as input that is
            // not gzip, are rethrown as RuntimeException.
            final int BUFFER_SIZE = 64;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
                byte[] data = new byte[BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = gis.read(data)) > 0) {
                    os.write(data, 0, bytesRead);
                }
                gis.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return os.toByteArray();
        }


        /**
         * Substring match on the MIME type: image/jpeg, application/pdf and video/mpeg all return
         * true, as does any type containing one of these words.
         */
        public static boolean notWorthCompressing(String mime) {
            return
                    (mime.contains("jpeg") ||
                            mime.contains("pdf") ||
                            mime.contains("zip") ||
                            mime.contains("mpeg") ||
                            mime.contains("avi") );
        }
    }

    /**
     * String-to-String map used to build request bodies; getJsonFromServer passes it on as a
     * HashMap.
     */
    public static class PostValues extends HashMap<String, String> {

    }
}
