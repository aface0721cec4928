/*
 * Checks the file log of LogUtil.warn under the ytklog folder of the app's external files
 * directory: the line lands in today's yyyyMMdd.txt and only the fifteen newest files stay.
 */
package app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void warnReachesTodaysFileAndOnlyTheNewestFifteenStay() throws Exception {
        File dir = new File(x.app().getExternalFilesDir("") + "/ytklog/");
        dir.mkdirs();
        // Sixteen empty files named for consecutive old days; with today's file that makes
        // seventeen, so pruning must drop the two oldest.
        for (int day = 1; day <= 16; day++) {
            new File(dir, String.format("200001%02d.txt", day)).createNewFile();
        }
        LogUtil.warn("Tag", "a warning");

        File today = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
        // Only the line's end is checked, leaving any prefix free to vary.
        assertTrue(Files.readString(today.toPath()).trim().endsWith("warn的日志 Tag a warning"));
        assertEquals(15, dir.list().length);
        assertFalse(new File(dir, "20000101.txt").exists());
        assertFalse(new File(dir, "20000102.txt").exists());
        assertTrue(new File(dir, "20000103.txt").exists());
    }
}
