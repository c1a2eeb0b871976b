/*
 * Writes raw bytes to a file built from a directory path and a file name, flushing after each
 * write until close is called.
 */
package com.evralix.sdk.camera;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordFileWriter {

    private FileOutputStream stream;

    public RecordFileWriter(String filePath, String fileName) {

        // The two strings are joined with no separator, so filePath must already end with one; for
        // example, "/rec/" + "a" gives "/rec/a".
        String recordFilePath = filePath + fileName;
        File file = new File(recordFilePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            // If opening fails, the exception is only printed and stream stays null, so write and
            // close then do nothing.
            stream = new FileOutputStream(recordFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void write(byte[] data, int offset, int size) {

        if (stream != null) {
            try {
                stream.write(data, offset, size);
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
