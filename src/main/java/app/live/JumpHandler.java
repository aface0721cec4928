package app.live;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.prisavan.App;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.JumpParam;

/**
 * Opens the page that a JumpParam names: "1" a tab of the main screen (the param is its type),
 * "2" a free live class (the param is its liveId), "16" a link outside the app (the param is the
 * address). Any other page opens nothing. Callable from any thread.
 */
public class JumpHandler {

    private static final JumpHandler instance = new JumpHandler();

    public static JumpHandler getInstance() {
        return instance;
    }

    public void jump(Context context, JumpParam jumpParam) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent;
            switch (String.valueOf(jumpParam.getPageId())) {
                case "1":
                    App.jumpTab = Integer.parseInt(jumpParam.getParam());
                    intent = new Intent(context, MainActivity.class);
                    break;
                case "2":
                    intent = new Intent(context, LiveDetailsActivity.class).putExtra("liveId", jumpParam.getParam());
                    break;
                case "16":
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpParam.getParam()));
                    break;
                default:
                    return;
            }
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
    }
}
