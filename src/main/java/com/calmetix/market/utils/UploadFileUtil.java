/*
 * Sends files to a URL as one multipart/form-data POST on the calling thread. uploadFile first
 * adds up the exact body length from each part header, file size and line ending plus the closing
 * boundary, so the connection can stream with a fixed length. It then writes the parts in the
 * map's iteration order and reports cumulative file bytes after each buffer. The single shared
 * instance keeps the live connection and a cancel flag, which lets cancel() be called from another
 * thread to stop the loop and drop the connection.
 */
package com.calmetix.market.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Uploads files with a multipart/form-data POST, reporting the progress. Runs on the caller's thread.
 */
public class UploadFileUtil {

    /**
     * Set once when the class loads, so every upload in the process uses the same boundary.
     */
    private static final String BOUNDARY = "----MarketUpload" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    /**
     * Created lazily by the synchronized getInstance.
     */
    private static UploadFileUtil instance;
    /**
     * Marked volatile so that cancel() on another thread sees the connection opened here, and this
     * thread sees the flag set there.
     */
    private volatile HttpURLConnection connection;
    private volatile boolean cancelled;

    /**
     * Progress of an upload, in bytes of file data sent
     */
    public interface UploadProgressListener {
        void onProgressChange(long progress, long total);
    }

    private UploadFileUtil() {
    }

    public static synchronized UploadFileUtil getInstance() {
        if (instance == null) {
            instance = new UploadFileUtil();
        }
        return instance;
    }

    /**
     * Posts the files, each in the form field named by its key
     *
     * @return the server's response body, or "" if the upload failed or was cancelled
     */
    public String uploadFile(String url, Map<String, File> files, UploadProgressListener listener) {
        // Reset on every call, so a cancel of an earlier upload does not stop this one.
        cancelled = false;
        try {
            // length of the whole body, for fixed-length streaming
            long total = 0;
            // Must equal exactly the bytes written below, because fixed-length streaming fails
            // when the count differs. For example, one 1000-byte file with a 150-byte header
            // counts 150 + 2 + 1000 plus the closing line.
            long bodyLength = 0;
            for (Map.Entry<String, File> entry : files.entrySet()) {
                // total counts only file bytes, which matches the progress passed to the listener.
                total += entry.getValue().length();
                bodyLength += partHeader(entry.getKey(), entry.getValue()).length + LINE_END.length();
            }
            bodyLength += total;
            byte[] end = ("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8");
            bodyLength += end.length;

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Lets the body be streamed as it is written instead of being collected first to learn
            // its length.
            connection.setFixedLengthStreamingMode(bodyLength);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            OutputStream out = connection.getOutputStream();
            long progress = 0;
            byte[] buffer = new byte[8192];
            for (Map.Entry<String, File> entry : files.entrySet()) {
                out.write(partHeader(entry.getKey(), entry.getValue()));
                try (InputStream in = new FileInputStream(entry.getValue())) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        // Checked before each buffer is written. Returning here still runs the
                        // finally block, which disconnects.
                        if (cancelled) {
                            return "";
                        }
                        out.write(buffer, 0, len);
                        progress += len;
                        // Called on the uploading thread after every buffer, and it reaches total
                        // once all files are sent.
                        listener.onProgressChange(progress, total);
                    }
                }
                // Each part's data ends with CRLF before the next boundary line. bodyLength counts
                // this above.
                out.write(LINE_END.getBytes("UTF-8"));
            }
            out.write(end);
            out.flush();
            out.close();

            // Waits for the server's reply. An HTTP error status makes getInputStream throw an
            // IOException, so the method returns "".
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            int len;
            while ((len = in.read(buffer)) != -1) {
                response.write(buffer, 0, len);
            }
            in.close();
            return response.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Also runs after a cancel. The field is cleared so that a later cancel() has nothing
            // to close.
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }

    private byte[] partHeader(String name, File file) throws IOException {
        // Guessed from the file name's extension; unknown names fall back to
        // application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        // The field name and file name go into the quoted header as they are.
        String header = "--" + BOUNDARY + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\""
                + LINE_END
                + "Content-Type: " + (contentType == null ? "application/octet-stream" : contentType)
                + LINE_END + LINE_END;
        return header.getBytes("UTF-8");
    }

    /**
     * Stops the running upload
     */
    public void cancel() {
        cancelled = true;
        // Read once into a local so that the finally block setting the field to null cannot slip
        // in between the check and the call. Disconnecting can make a blocked write or read in
        // uploadFile fail, and that also returns "".
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }
}
