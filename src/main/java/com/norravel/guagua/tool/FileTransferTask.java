/*
 * One instance holds the sender, the message id and either a local path or a stored file's link,
 * and the caller picks uploadFile or download to match. Both methods stream through copy, which
 * reports a running byte count after every read. Each then sends its end state through report,
 * which reaches the sender's listener only if one is set at that moment. Errors are printed and
 * turned into an empty-string result instead of being thrown, and the streams and the connection
 * are always released in finally.
 */
package com.norravel.guagua.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Moves one attachment to or from the file server. A stored file's link is
 * http://files.example/{id}/{size}/{extension}/{name}, name without its extension.
 * Direction 1 uploads, 0 downloads. While the sender has a listener it gets message 0 (upload)
 * or 1 (download) with arg1 the message id and arg2 the bytes so far, and message 2 at the end
 * with arg2 the final state (3 done, 2 failed).
 */
final class FileTransferTask {
    private static final String SERVER = "http://files.example/";

    private final MessageSender sender;
    private final int messageId;
    private final String pathOrLink;
    /**
     * This only selects the progress message code in copy: 1 gives code 0, and any other value
     * gives code 1.
     */
    private final int direction;

    FileTransferTask(MessageSender sender, int threadId, int messageId, String pathOrLink, int direction) {
        this.sender = sender;
        this.messageId = messageId;
        this.pathOrLink = pathOrLink;
        this.direction = direction;
    }

    /**
     * POSTs the file's bytes to the upload address with its name; the server answers the stored
     * file's link as the first line of the body. Returns the link, "" on failure.
     */
    public final String uploadFile() {
        String link = "";
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        BufferedReader reader = null;
        try {
            File file = new File(pathOrLink);
            // The file name is URL-encoded as UTF-8 so that spaces and non-ASCII characters
            // survive in the query string.
            conn = (HttpURLConnection) new URL(SERVER + "upload?name="
                    + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            // Fixed-length streaming sends the body while it is written, instead of buffering the
            // whole file in memory first.
            conn.setFixedLengthStreamingMode(file.length());
            in = new FileInputStream(file);
            out = conn.getOutputStream();
            copy(in, out);
            // The request body must be complete before getResponseCode, which sends the request
            // and waits for the answer.
            out.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // An empty response body makes readLine return null, so trim throws and the catch
                // leaves link empty, which counts as failure.
                link = reader.readLine().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(out);
            AppUtils.closeQuietly(reader);
            AppUtils.disconnectQuietly(conn);
        }
        // The final report is sent on both success and failure, after the streams and the
        // connection are closed.
        report(2, link.equals("") ? 2 : 3);
        return link;
    }

    /**
     * GETs the link into StoragePaths.DOWNLOAD_DIR as name.extension and returns that name, ""
     * on failure.
     */
    public final String download() {
        String result = "";
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Splitting a link of the documented form on '/' gives "http:", an empty part, the
            // host, then id, size, extension and name at indexes 3 to 6; a link with fewer parts
            // throws and counts as failure.
            String[] parts = pathOrLink.split("/");
            // The stored name is URL-decoded, so the name "my%20cat" with the extension "jpg" is
            // saved as "my cat.jpg".
            String fileName = URLDecoder.decode(parts[6], "UTF-8") + "." + parts[5];
            conn = (HttpURLConnection) new URL(pathOrLink).openConnection();
            conn.setConnectTimeout(30000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The folder is created only after a 200 answer, and an existing file with the
                // same name is overwritten.
                new File(StoragePaths.DOWNLOAD_DIR).mkdirs();
                in = conn.getInputStream();
                out = new FileOutputStream(StoragePaths.DOWNLOAD_DIR + fileName);
                copy(in, out);
                // This is set only after copy returns, so a stream that breaks partway leaves the
                // result empty.
                result = fileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(out);
            AppUtils.disconnectQuietly(conn);
        }
        report(2, result.equals("") ? 2 : 3);
        return result;
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // The running total is an int, which matches the int arg2 of the Message it is sent in.
        int done = 0;
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            done += count;
            // A report follows every read, so a 1 MB file read through this 8 KB buffer produces
            // at least 128 progress messages.
            report(direction == 1 ? 0 : 1, done);
        }
        // Only a flush happens here; closing is left to the finally block of the caller.
        out.flush();
    }

    private void report(int what, int arg2) {
        // The listener is read once into a local variable, so if another thread clears the field
        // between the check and the send, the null value is never dereferenced.
        StatusHandler listener = sender.listener;
        if (listener != null) {
            listener.sendMessage(listener.obtainMessage(what, messageId, arg2));
        }
    }
}
