package app.live;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Times as the backend writes them: "yyyy-MM-dd HH:mm:ss". */
public class TimeUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrentTime() {
        return new SimpleDateFormat(PATTERN).format(new Date());
    }

    /** Milliseconds from one time to the other; 0 when either cannot be read. */
    public static long getTimeDiff(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        try {
            return format.parse(to).getTime() - format.parse(from).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
