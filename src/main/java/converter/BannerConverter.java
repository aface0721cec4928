/*
 * Turns one ad entry into a ViewPagerBanner built from its page and param.
 */
package converter;

import com.prisavan.bean.ADMData;
import com.prisavan.bean.ViewPagerBanner;

public class BannerConverter {

    public static ViewPagerBanner convert(ADMData.ListBean ad) {
        return new ViewPagerBanner(ad.getPage(), ad.getParam());
    }
}
