package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.activities.MainActivity;
import com.prisavan.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    private Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    @Test
    public void onlineStartBuildsTheBarFromTheCategory() {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        await(() -> page(activity) != null);
        assertTrue(page(activity) instanceof HomeFragment);
        RecyclerView bar = activity.findViewById(R.id.mainbar_rv);
        assertEquals(5, bar.getAdapter().getItemCount());
    }
}
