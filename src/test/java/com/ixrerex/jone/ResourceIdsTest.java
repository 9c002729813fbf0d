/*
 * Checks that the ids aapt generated for res/ match the committed R classes. It reads aapt's
 * R.java as text and splits it into nested classes with one regex, and takes each int or int[]
 * constant with another. Each constant is then looked up by reflection in the matching nested
 * class of every committed R. A differing value fails the test, and so does a name that no
 * committed R declares.
 */
package com.ixrerex.jone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The code keeps the committed R classes, so aapt must give every resource that res/ defines the
 * id those classes hold: compares aapt's own R (target/aapt-r) with them.
 */
public class ResourceIdsTest {

    /**
     * A resource may appear in several of these classes, and every one that declares it is
     * compared.
     */
    private static final String[] COMMITTED_R = { "com.ixrerex.jone.R", "org.sample.widget.R",
            "com.example.selectimage.R", "com.example.statisticsview.R",
            "com.example.temperaturewidget.R", "com.example.switchbutton.R",
            "com.jingchen.timerpicker.R", "com.belbedor.ifo.R", "com.belbedor.ifosdk.R",
            "no.nordicsemi.android.nrftoolbox.dfu.R" };

    @Test
    public void aaptGivesEveryDefinedResourceTheCommittedId() throws Exception {
        String aaptR = new String(Files.readAllBytes(Paths.get("target/aapt-r/com/ixrerex/jone/R.java")),
                StandardCharsets.UTF_8);
        // Group 1 is the nested class name and group 2 its body. The lazy match ends at the first
        // newline followed by four spaces and a brace, so it depends on aapt indenting nested
        // classes that way.
        Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL)
                .matcher(aaptR);
        // Group 1 is set only for int[] entries, group 2 is the name and group 3 the literal:
        // either a brace list, a hex number or a decimal number.
        Pattern entry = Pattern.compile("int(\\[\\])?\\s+(\\w+)\\s*=\\s*(\\{[^}]*\\}|0x[0-9a-fA-F]+|\\d+)\\s*;");
        int checked = 0;
        while (type.find()) {
            Matcher e = entry.matcher(type.group(2));
            while (e.find()) {
                String name = e.group(2);
                boolean found = false;
                // There is no break after a match, so each committed R holding the name is
                // checked, not just the first one.
                for (String r : COMMITTED_R) {
                    Field f = field(r + "$" + type.group(1), name);
                    if (f == null) {
                        continue;
                    }
                    found = true;
                    String where = r + "." + type.group(1) + "." + name;
                    if (e.group(1) != null) {
                        assertArrayEquals(where, ints(e.group(3)), (int[]) f.get(null));
                    } else {
                        // Decoding as long and then narrowing keeps the 32-bit pattern, so a hex
                        // literal above 0x7fffffff still compares against the stored negative int.
                        assertEquals(where, (int) Long.decode(e.group(3)).longValue(), f.getInt(null));
                    }
                }
                if (!found) {
                    fail("aapt defines " + type.group(1) + "/" + name + ", which the committed R lacks");
                }
                checked++;
            }
        }
        // Without this check, a regex that matched nothing would let the test pass with nothing
        // checked.
        assertTrue("aapt's R holds no resource", checked > 0);
    }

    /**
     * Returns null when the class is absent or has no such public field, so the caller skips that
     * R instead of failing.
     */
    private static Field field(String className, String name) {
        try {
            return Class.forName(className).getField(name);
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * Turns "{ 0x7f01, 0x7f02 }" into "0x7f01,0x7f02" and then into two ints. An empty "{}"
     * returns an empty array directly, because splitting "" gives one empty part that Long.decode
     * would reject.
     */
    private static int[] ints(String array) {
        String body = array.replaceAll("[{}\\s]", "");
        if (body.isEmpty()) {
            return new int[0];
        }
        String[] parts = body.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = (int) Long.decode(parts[i]).longValue();
        }
        return values;
    }
}
