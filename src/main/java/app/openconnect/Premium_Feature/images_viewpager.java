/*
 * Supplies the premium screen's pager with three fixed images, one per page, stretched to fill the
 * page and built only when the pager asks. The pager calls instantiateItem to make a page and add
 * it to its container. The ImageView itself is the page's key, so isViewFromObject compares by
 * identity. The pager later hands that same view to destroyItem to remove it.
 */
package app.openconnect.Premium_Feature;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.obrovan.fffvpn.R;

public class images_viewpager extends PagerAdapter {
    Activity contexts;
    int[] images = {R.drawable.premium_feature_1, R.drawable.premium_feature_2, R.drawable.premium_feature_3};

    public images_viewpager(Activity a) {
        this.contexts = a;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(contexts);
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        // The pager asks only for positions below getCount, so position indexes images within
        // range.
        page.setImageResource(images[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
