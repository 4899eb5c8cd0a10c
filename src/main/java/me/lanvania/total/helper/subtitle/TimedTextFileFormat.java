/*
 * Declares two-way conversion between subtitle files and TimedTextObject: parsing a named stream
 * in a charset, and producing output.
 */
package me.lanvania.total.helper.subtitle;

import java.io.IOException;
import java.io.InputStream;

public interface TimedTextFileFormat {
    public Object toFile(TimedTextObject timedTextObject);
    public TimedTextObject parseFile(String fileName, InputStream fis, String charset) throws IOException, FatalParsingException;
}
