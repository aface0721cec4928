/*
 * Shows the first ad of the given list as a network image loaded through App.imageLoader; tapping
 * it records event "2" through MainActivity, jumps with the converted banner, then dismisses.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

import app.live.JumpHandler;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.JumpParam;

import converter.BannerConverter;

import java.util.List;

/** The pop-up ad of the main screen: a tap on the picture records it and opens its page. */
public class AdDialog extends Dialog {

    public AdDialog(Context context, List<ADMData.ListBean> list) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_ad);
        // Only element 0 is used; an empty list throws IndexOutOfBoundsException here, so callers
        // pass at least one ad.
        ADMData.ListBean ad = list.get(0);
        NetworkImageView image = findViewById(R.id.ad_dialog_image);
        image.setImageUrl(ad.getImage(), App.imageLoader);
        image.setOnClickListener(v -> {
            MainActivity.recordAdEvent(ad.getId(), "2", "", context, "AdDialog");
            JumpHandler.getInstance().jump(context, new JumpParam(BannerConverter.convert(ad)));
            dismiss();
        });
        findViewById(R.id.ad_dialog_close).setOnClickListener(v -> dismiss());
    }
}
