// Minimal multipart/form-data parser for the local stand-in of the app's backend (StubServer,
// for local runs and tests): the upload calls send text parts and file parts this way.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    /** One part: filename is null for a text field. */
    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final byte[] HEADER_END = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

    /** Parts by name, in body order. Throws IllegalArgumentException on a malformed body. */
    static Map<String, Part> parse(String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) throw new IllegalArgumentException("no multipart boundary");
        byte[] delimiter = ("\r\n--" + boundary.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);

        Map<String, Part> parts = new LinkedHashMap<>();
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') return parts; // closing delimiter
            int headerEnd = indexOf(data, HEADER_END, start);
            int next = headerEnd < 0 ? -1 : indexOf(data, delimiter, headerEnd + HEADER_END.length);
            if (next < 0) break;
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = param(headers, "name");
            if (name == null) throw new IllegalArgumentException("part without a name");
            parts.put(name, new Part(param(headers, "filename"), Arrays.copyOfRange(data, headerEnd + HEADER_END.length, next)));
            at = next;
        }
        throw new IllegalArgumentException("multipart body is not closed");
    }

    private static String param(String headers, String key) {
        Matcher m = Pattern.compile("(?i)content-disposition:[^\r\n]*;\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
