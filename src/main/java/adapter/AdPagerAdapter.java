/*
 * Feeds a ViewPager with one NetworkImageView per ad, loading each image through the shared
 * App.imageLoader. setData swaps the list and refreshes the pager. With two or more ads the count
 * is reported as Integer.MAX_VALUE and each position maps back onto the list by remainder, so
 * paging seems to loop.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.ADMData;

import java.util.ArrayList;
import java.util.List;

/** The boot ads' pictures; with more than one ad the pages go round without end. */
public class AdPagerAdapter extends PagerAdapter {

    private List<ADMData.ListBean> ads = new ArrayList<>();

    public void setData(List<ADMData.ListBean> ads) {
        this.ads = ads;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With zero or one ad the real count is given, so a lone ad cannot be swiped past.
        return ads.size() > 1 ? Integer.MAX_VALUE : ads.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NetworkImageView image = new NetworkImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The remainder maps the endless position onto a real ad: with 3 ads, position 7 loads ad
        // 7 % 3 = 1.
        image.setImageUrl(ads.get(position % ads.size()).getImage(), App.imageLoader);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
