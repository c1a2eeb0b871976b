/*
 * Saves bytes to files, either at once or as a sequence of chunks written through one
 * FileOutputStream that the shared single instance keeps between calls. A chunked save starts with
 * isFirstWrite, which closes any earlier stream and creates or truncates the file, and ends with
 * isLastWrite, which closes the stream.
 */
package com.evralix.sdk.util;

import java.io.File;
import java.io.FileOutputStream;

public class FileSaver {

    private static FileSaver instance;

    private FileOutputStream outputStream;

    public static FileSaver getInstance() {
        if (instance == null) {
            instance = new FileSaver();
        }
        return instance;
    }

    private FileSaver() {

    }

    public void writeBytesToFile(byte[] bytes, String path) {
        File file = new File(path);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void writeStream(byte[] bytes, boolean isFirstWrite, boolean isLastWrite, int totalLength, String path) {
        try {
            if (isFirstWrite) {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                File file = new File(path);
                outputStream = new FileOutputStream(file);
            }
            // If this write throws on the last chunk, the stream stays held until the next
            // isFirstWrite call closes it.
            outputStream.write(bytes);
            outputStream.flush();
            if (isLastWrite) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
