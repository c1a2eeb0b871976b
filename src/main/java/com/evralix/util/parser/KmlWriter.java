/*
 * Serializes a list of placemarks into a KML document on disk. write opens the file and streams
 * kml and Document elements through an XmlSerializer. It emits one Placemark per located entry
 * with a name, a style reference, coordinates and a description, then closes the elements in
 * reverse order.
 */
package com.evralix.util.parser;

import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class KmlWriter {

    /**
     * Writes one Placemark per entry that has a point and skips entries whose point is null. An
     * existing file at filepath is overwritten.
     */
    public static void write(List<Placemark> placemarkList, String filepath) {
        File kml = new File(filepath);
        // Try-with-resources closes the stream after endDocument has flushed the output, and also
        // when an exception is thrown.
        try (FileOutputStream fileOutputStream = new FileOutputStream(kml)) {

            XmlSerializer xs = Xml.newSerializer();
            xs.setOutput(fileOutputStream, "utf-8");
            // The true argument writes standalone="yes" into the XML declaration.
            xs.startDocument("utf-8", true);
            xs.startTag(null, "kml");
            xs.startTag(null, "Document");

            for (Placemark placemark : placemarkList) {
                if (placemark.getPoint() == null) {
                    continue;
                }
                xs.startTag(null, "Placemark");

                xs.startTag(null, "name");
                xs.text(placemark.getName());
                xs.endTag(null, "name");

                xs.startTag(null, "styleUrl");
                xs.text("#customstyle");
                xs.endTag(null, "styleUrl");

                xs.startTag(null, "Point");
                xs.startTag(null, "coordinates");
                // KML orders coordinates as longitude, latitude, height.
                xs.text(placemark.getPoint().getLongitude() + "," + placemark.getPoint().getLatitude() + "," + placemark.getPoint().getHeight());
                xs.endTag(null, "coordinates");
                xs.endTag(null, "Point");

                xs.startTag(null, "description");
                xs.text(placemark.getDescription());
                xs.endTag(null, "description");

                xs.endTag(null, "Placemark");
            }

            xs.endTag(null, "Document");
            xs.endTag(null, "kml");
            xs.endDocument();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
